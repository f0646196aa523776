package com.pelronor.hybird.md.engine.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.Constants;

/**
 * Hosts the windows: opens them in the container getViewId() names, sends Back to the top window
 * and the system events (pause, resume, keymenu, online, offline) to the pages that listen.
 */
public abstract class MDActivity extends FragmentActivity {
    /**
     * One stack per activity. Windows join it from MDBaseFragment.onStart, not from openWindow.
     */
    private final WindowStack windowStack = new WindowStack(this);

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky broadcast replayed at registration, so pages hear only changes that
            // happen after it.
            if (!isInitialStickyBroadcast()) {
                boolean offline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                windowStack.executeScript(offline ? Constants.OFFLINE_EVENT : Constants.ONLINE_EVENT, null);
            }
        }
    };

    /**
     * The id of the container that the windows go in.
     */
    protected abstract int getViewId();

    public WindowStack getWindowStack() {
        return windowStack;
    }

    /**
     * Adds the window on top, tagged and back-stacked by its name. It joins the stack once its
     * pages are built (MDBaseFragment.onStart).
     */
    public void openWindow(WindowParam winParam) {
        MDWindowFragment window = new MDWindowFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constants.WINDOW_PARAM_KEY, winParam);
        // Only the window named ROOT_WINDOW_NAME is marked root.
        args.putBoolean(Constants.IS_ROOT_KEY, Constants.ROOT_WINDOW_NAME.equals(winParam.name));
        window.setArguments(args);
        // The window name is both the fragment tag and the back-stack name. findWindow looks
        // windows up by that tag.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(getViewId(), window, winParam.name)
                .addToBackStack(winParam.name)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life. The matching unregister is in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        windowStack.executeScript(Constants.RESUME_EVENT, null);
    }

    @Override
    protected void onPause() {
        // Pages are told before the superclass pauses.
        windowStack.executeScript(Constants.PAUSE_EVENT, null);
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            windowStack.executeScript(Constants.KEY_MENU_EVENT, null);
            // Consumed, so the menu key gets no default handling.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The top window handles Back (a page's keyback listener), or closes; Back on the root
     * window leaves the app.
     */
    @Override
    public void onBackPressed() {
        // Null while no window has reached onStart.
        MDWindowFragment top = windowStack.topWindow();
        if (top != null && top.onBackPressed()) {
            return;
        }
        // With no window, or Back on the root, the activity finishes instead of popping a window.
        if (top == null || Constants.ROOT_WINDOW_NAME.equals(top.getTag())) {
            finish();
        } else {
            windowStack.finishParam(null);
        }
    }
}
