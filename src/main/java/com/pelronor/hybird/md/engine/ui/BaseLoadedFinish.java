package com.pelronor.hybird.md.engine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.app.gx.ggsi.R;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.util.AppConfigLoader;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.window.MDActivity;

/**
 * Shows the launch view over the content until the root page has loaded (with
 * appSetting.autoLaunch) or a page calls md.removeLaunchView(); then calls onPostLoad() once.
 */
public abstract class BaseLoadedFinish extends MDActivity {
    private View launchView;

    private final BroadcastReceiver loadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first: the receiver fires once, for whichever action comes first.
            unregisterReceiver(this);
            ((ViewGroup) launchView.getParent()).removeView(launchView);
            // Null marks the view as gone, so onDestroy skips unregistering.
            launchView = null;
            onPostLoad();
        }
    };

    public boolean isLaunchViewGone() {
        return launchView == null;
    }

    /**
     * Runs once the launch view is gone.
     */
    protected void onPostLoad() {
    }

    /**
     * Added after the subclass's onCreate, which sets the content (and window features) first.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        launchView = new View(this);
        launchView.setBackgroundResource(R.drawable.splash);
        // Keeps touches from the pages under it.
        launchView.setClickable(true);
        // Added last, so it lies over the content set in onCreate.
        addContentView(launchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        IntentFilter filter = new IntentFilter(Constants.MANUAL_CLOSE_ACTION);
        ConfigInfo config = AppConfigLoader.load(this);
        // With no config or no appSetting, the page load also closes it; only autoLaunch false
        // waits for md.removeLaunchView().
        if (config == null || config.appSetting == null || config.appSetting.autoLaunch) {
            filter.addAction(Constants.HTML_LOADING_FINISH_ACTION);
        }
        registerReceiver(loadedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws, so this only runs while it is
        // still registered.
        if (launchView != null) {
            unregisterReceiver(loadedReceiver);
        }
        super.onDestroy();
    }
}
