package com.pelronor.hybird.md.engine.window;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelronor.hybird.md.engine.entity.WindowParam;

/**
 * A window of an MDActivity: knows its activity and the activity's window stack.
 */
public abstract class MDBaseFragment extends Fragment {
    protected Context context;
    protected MDActivity hostActivity;
    protected WindowStack windowManager;
    /**
     * Set once the window has been swiped away, so it leaves without a transition.
     */
    protected boolean animationDisabled;
    /**
     * True on the window under a swiped one while the swiped one finishes.
     */
    public boolean swipeBackInProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The cast fails on any host that is not an MDActivity.
        hostActivity = (MDActivity) activity;
        windowManager = hostActivity.getWindowStack();
    }

    /**
     * support-v4 19.1.0's Fragment has no getContext().
     */
    public Context getContext() {
        return context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyBackground(view);
    }

    /**
     * Registers the window on the stack once its pages are built (onActivityCreated is over).
     */
    @Override
    public void onStart() {
        super.onStart();
        // open() skips a window already on the stack, so onStart running again after a stop adds
        // nothing.
        windowManager.open((MDWindowFragment) this);
    }

    /**
     * Gives a window without a background the default one.
     */
    protected void applyBackground(View contentView) {
        // A background the layout already set is kept.
        if (contentView.getBackground() == null) {
            contentView.setBackgroundResource(getBackgroundRes());
        }
    }

    protected int getBackgroundRes() {
        return android.R.color.white;
    }

    /**
     * Opens a new window on top of this one.
     */
    public void initWindow(WindowParam winParam) {
        hostActivity.openWindow(winParam);
    }

    /**
     * Closes the window that winInfo names, or the top one. MDWindowFragment overrides it to
     * clean up its pages first.
     */
    public void finishWindow(WindowParam winInfo) {
        windowManager.finishParam(winInfo);
    }

    /**
     * Called when a swipe has taken this window off screen: it closes without a transition.
     * Only the top window closes, once.
     */
    public void finishPage() {
        // finishWindow(null) always closes the top window. The check keeps a lower window from
        // closing the one above it.
        if (windowManager.topWindow() == this) {
            animationDisabled = true;
            finishWindow(null);
        }
    }

    /**
     * Back reached this window; true when it handled Back itself.
     */
    public boolean onBackPressed() {
        // Not handled by default, so MDActivity closes the window or finishes.
        return false;
    }
}
