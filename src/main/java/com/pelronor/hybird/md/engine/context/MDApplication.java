package com.pelronor.hybird.md.engine.context;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context from onCreate, for code that has no context of its own.
 */
public class MDApplication extends Application {
    private static Context context;

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
