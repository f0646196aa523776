package com.pelronor.hybird.md.engine.net.request;

import android.app.Activity;

import com.pelronor.hybird.md.engine.log.LogConfig;

/**
 * The launch step of a debug build. Debug builds send no launch report (their pages come from the
 * developer's machine through the devsync client), so this only logs the launch.
 */
public class DebugSyncRequest {
    private final Activity activity;

    public DebugSyncRequest(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        // The activity is used only for the package name in this line.
        LogConfig.log("debug launch, no report: " + activity.getPackageName());
    }
}
