package com.pelronor.hybird.md.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebviewCache;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Test helper: starts the app as Android does, and plays the WebView's and the page's part.
 */
public class AppHarness {
    public final ActivityController<MDMainActivity> controller;
    public final MDMainActivity activity;

    private AppHarness(Intent intent) {
        // The webview cache is static: pages cached by an earlier test's root window go.
        WebviewCache.remove(Constants.ROOT_WINDOW_NAME);
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MDMainActivity.class, intent).setup();
        activity = controller.get();
        // Window pages load 300 ms late.
        idleFor(400);
    }

    public static AppHarness start() {
        return start(null);
    }

    /** Starts MDMainActivity and finishes loading its root page. */
    public static AppHarness start(Intent intent) {
        AppHarness harness = new AppHarness(intent);
        // The WebView does not load pages here, so the end of the load is played by hand.
        pageLoaded(harness.root());
        return harness;
    }

    public MDWebview root() {
        return activity.getWindowStack().findWindow(Constants.ROOT_WINDOW_NAME).getMainWebview();
    }

    public MDWebview top() {
        return activity.getWindowStack().topWindow().getMainWebview();
    }

    /** Calls the page's md.method(params, cb) exactly as the page's script does, then idles. */
    public static String dispatch(MDWebview wv, String method, String paramsJson, String callbackId) {
        String result = dispatchNow(wv, method, paramsJson, callbackId);
        idle();
        return result;
    }

    /** As dispatch, but leaves the tasks that the call posted to the main looper for the caller. */
    public static String dispatchNow(MDWebview wv, String method, String paramsJson, String callbackId) {
        // The object registered under mdDispatcher is called by reflection, through the same
        // method the page's script reaches.
        Object dispatcher = shadowOf(wv).getJavascriptInterface("mdDispatcher");
        try {
            return (String) dispatcher.getClass()
                    .getMethod("dispatch", String.class, String.class, String.class, String.class)
                    .invoke(dispatcher, "md", method, paramsJson, callbackId);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed dispatch method fails the test.
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the WebView does once a page has loaded. */
    public static void pageLoaded(MDWebview wv) {
        // Passes the URL last loaded into this webview.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        idle();
    }

    public static String lastJs(MDWebview wv) {
        // Only the latest script. BridgeTest's RecordingWebView keeps them all.
        return shadowOf(wv).getLastEvaluatedJavascript();
    }
}
