/*
 * Wraps android.util.Log so that no engine message is printed unless MDLog.enabled is set; log()
 * uses the shared MDEngine tag at info level.
 */
package com.pelronor.hybird.md.engine.log;

import android.util.Log;

/**
 * Engine logging; prints only while MDLog.enabled is on.
 */
public class LogConfig {
    private static final String TAG = "MDEngine";

    public static void log(String msg) {
        logWithTag(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (MDLog.enabled) {
            // String.valueOf prints a null msg as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logWithTag(String tag, String msg) {
        if (MDLog.enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
