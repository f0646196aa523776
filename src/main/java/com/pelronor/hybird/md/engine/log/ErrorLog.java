package com.pelronor.hybird.md.engine.log;

import android.util.Log;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * Shows an error to the user, and always logs it.
 */
public class ErrorLog {

    public static void show(String message) {
        Log.e("MDEngine", message);
        // Uses the application context so it works from any screen; it must be called on a thread
        // with a looper.
        Toast.makeText(MDApplication.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
