package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Lets the pages draw under a translucent status bar (SDK 19 and up); title bars then pad
     * themselves by its height.
     */
    public static void applyAppearance(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
