package com.pelronor.hybird.md.engine.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the task that a message carries on the main thread.
 */
class JsHandler extends Handler {

    JsHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        ((Runnable) msg.obj).run();
    }
}
