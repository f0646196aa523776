package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * Holds one page's MDWebview. With Mode.BOTH, pulling down past the top fires the page's
 * onRefresh listener and pulling up past the bottom its onLoadMore; reaching the top or the bottom
 * of the scroll view fires scrolltotop or scrolltobottom.
 */
public class MDBrowser extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * How far, in dp, a pull must go to fire.
     */
    private static final int PULL_DISTANCE = 60;

    private MDWebview mdWebview;
    private View scrollView;
    private Mode mode = Mode.NONE;
    private float downY;
    private boolean pullDown, pullUp;
    /**
     * atTop starts true, so the first scroll event at the top fires nothing. atBottom starts
     * false, so a page already at its bottom fires scrolltobottom on its first scroll change.
     */
    private boolean atTop = true, atBottom;

    public MDBrowser(Context context) {
        super(context);
    }

    public void addMdWebview(MDWebview webview) {
        mdWebview = webview;
        addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setScrollView(View view) {
        scrollView = view;
        view.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    /**
     * Fires only on the change into the top or bottom state, not on every scroll while there.
     * Content that cannot scroll at all can fire both in one call.
     */
    @Override
    public void onScrollChanged() {
        boolean top = !scrollView.canScrollVertically(-1);
        boolean bottom = !scrollView.canScrollVertically(1);
        if (top && !atTop) {
            fire(Constants.SCROLL_TO_TOP_EVENT);
        }
        if (bottom && !atBottom) {
            fire(Constants.SCROLL_TO_BOTTOM_EVENT);
        }
        atTop = top;
        atBottom = bottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With any other mode, or before setScrollView, touches pass straight through.
        if (mode == Mode.BOTH && scrollView != null) {
            // Measured from the last ACTION_DOWN. It is unused for the DOWN event itself.
            float dy = ev.getY() - downY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull starts at the top (down) or at the bottom (up) of the page.
                    downY = ev.getY();
                    // Both can be true when the content does not scroll. The sign of dy then picks
                    // the direction.
                    pullDown = !scrollView.canScrollVertically(-1);
                    pullUp = !scrollView.canScrollVertically(1);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullDown && dy > 0 || pullUp && dy < 0) {
                        // The page follows the finger at half speed: a 200 px drag moves it 100
                        // px.
                        mdWebview.setTranslationY(dy / 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 60 dp in pixels, e.g. 120 px at density 2.0. The full finger travel dy is
                    // compared, not the halved offset.
                    float distance = PULL_DISTANCE * getResources().getDisplayMetrics().density;
                    if (pullDown && dy > distance) {
                        fire(Constants.REFRESH_EVENT);
                    } else if (pullUp && -dy > distance) {
                        fire(Constants.LOAD_MORE_EVENT);
                    }
                    // falls through: the pull ends either way.
                case MotionEvent.ACTION_CANCEL:
                    mdWebview.setTranslationY(0);
                    pullDown = pullUp = false;
                    break;
                default:
                    break;
            }
        }
        // Every event still reaches the children, so the page keeps scrolling and getting taps
        // during a pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Calls the page's listener registered under this name, if any.
     */
    private void fire(String eventName) {
        CallbackInfo callbackInfo = mdWebview.getCallbacks().get(eventName);
        if (callbackInfo != null) {
            mdWebview.sendCallback(callbackInfo);
        }
    }
}
