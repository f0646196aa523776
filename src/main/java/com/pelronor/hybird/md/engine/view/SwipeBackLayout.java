package com.pelronor.hybird.md.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.window.MDBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a window's (or an activity's) content so that a drag from the left edge moves it away;
 * released past settleThreshold (or flung), it leaves the screen and the window finishes.
 * SwipeBackDragCallback reads and writes the fields.
 */
public class SwipeBackLayout extends FrameLayout {
    final ViewDragHelper dragHelper;
    final int edgeFlags = ViewDragHelper.EDGE_LEFT;
    int currentEdge;
    final List<DragListener> dragListeners = new ArrayList<>();
    Fragment previousFragment;
    MDBaseFragment topFragment;
    FragmentActivity activity;
    float dragProgress;
    final Drawable leftShadow;
    final Drawable rightShadow;
    /**
     * The content being dragged.
     */
    View rightView;
    final float settleThreshold = 0.3f;
    private boolean gestureEnabled = true;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new SwipeBackDragCallback(this));
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
        leftShadow = createShadow(GradientDrawable.Orientation.RIGHT_LEFT, context);
        rightShadow = createShadow(GradientDrawable.Orientation.LEFT_RIGHT, context);
    }

    private static Drawable createShadow(GradientDrawable.Orientation orientation, Context context) {
        GradientDrawable shadow = new GradientDrawable(orientation, new int[]{0x44000000, 0});
        shadow.setSize(DensityUtil.dip2px(10, context), 0);
        return shadow;
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    /**
     * Puts itself between the activity's decor view and its content.
     */
    public void attachToActivity(FragmentActivity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        rightView = content;
        decor.addView(this);
    }

    /**
     * Wraps the fragment's view; a finished swipe calls the fragment's finishPage().
     */
    public void bindFragment(MDBaseFragment fragment, View view) {
        topFragment = fragment;
        addView(view);
        rightView = view;
    }

    /**
     * Puts a partly swiped content back in place.
     */
    public void resetGesture() {
        previousFragment = null;
        dragProgress = 0;
        if (rightView != null) {
            rightView.offsetLeftAndRight(-rightView.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gestureEnabled && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == rightView && child.getLeft() > 0) {
            leftShadow.setBounds(child.getLeft() - leftShadow.getIntrinsicWidth(), child.getTop(), child.getLeft(), child.getBottom());
            leftShadow.draw(canvas);
        }
        return result;
    }
}
