/*
 * Fragment base whose root view can be wrapped in a SwipeBackLayout created in onCreate. A
 * subclass passes its root to wrapWithSwipeLayout and uses the returned layout in its place. The
 * background hook then paints the wrapped root rather than the transparent layout, and hiding the
 * fragment resets the gesture.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.view.SwipeBackLayout;

/**
 * 支持手势识别的Fragment，继承自MDBaseFragment
 */
public abstract class MDSwipeBackFragment extends MDBaseFragment {

    private SwipeBackLayout swipeLayout;

    /**
     * 背景处理
     */
    @Override
    protected void applyBackground(View contentView) {
        // A plain root gets the default background only if it has none; a null view matches
        // neither branch, so nothing happens.
        if (contentView != null && !(contentView instanceof SwipeBackLayout) && contentView.getBackground() == null) {
            contentView.setBackgroundResource(getBackgroundRes());
        } else if (contentView instanceof SwipeBackLayout) {
            // For a wrapped root, the first child gets the background instead, so the transparent
            // swipe layout itself stays unpainted.
            View first = ((SwipeBackLayout) contentView).getChildAt(0);
            if (first != null && first.getBackground() == null) {
                first.setBackgroundResource(getBackgroundRes());
            }
        }
    }

    protected View wrapWithSwipeLayout(View rootView) {
        // Needs onCreate to have run, since swipeLayout is created there; every call binds and
        // returns that same layout instance.
        swipeLayout.bindFragment(this, rootView);
        return swipeLayout;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeLayout.setEnableGesture(enabled);
    }

    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }

    private void initSwipeLayout() {
        // Relies on the inherited context field being set by the time onCreate runs.
        swipeLayout = new SwipeBackLayout(context);
        // Made clickable so the layout consumes touches instead of letting them fall through to
        // views underneath.
        swipeLayout.setClickable(true);
        ViewGroup.LayoutParams swipeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeLayout.setLayoutParams(swipeParams);
        swipeLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSwipeLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding resets the gesture; showing the fragment again leaves the layout as it is.
        if (hidden && swipeLayout != null) {
            swipeLayout.resetGesture();
        }
    }

}
