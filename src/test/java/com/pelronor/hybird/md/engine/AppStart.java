/*
 * Starts the app under Robolectric and prints what came of it: each window on the stack with its
 * main page URL, the root page's loaded URL, the md values set in the bridge script, the root
 * page's frame name and page parameter, and whether the launch view is gone. It asserts nothing
 * and only reports.
 */
package com.pelronor.hybird.md.engine;

import static org.robolectric.Shadows.shadowOf;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewScripts;
import com.pelronor.hybird.md.engine.window.MDWindowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: Robolectric hosts the app. Run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHarness app = AppHarness.start();
        MDMainActivity activity = app.activity;
        MDWebview root = app.root();
        System.out.println("windows on the stack:");
        for (MDWindowFragment window : activity.getWindowStack().getWindows()) {
            System.out.println("  " + window.getTag() + " -> " + window.getMainWebview().getUrl());
        }
        System.out.println("root page: " + shadowOf(root).getLastLoadedUrl());
        System.out.println("md values given to the page:");
        // Matches each assignment of the form m.name='text'; or m.name=word; in the bridge script,
        // then prints the name and the raw value.
        Matcher values = Pattern.compile("m\\.(\\w+)=('[^']*'|\\w+);").matcher(WebViewScripts.bridgeScript);
        while (values.find()) {
            System.out.println("  md." + values.group(1) + " = " + values.group(2));
        }
        System.out.println("  md.winName = " + root.getFrameName() + ", md.pageParam = " + root.getPageParam());
        System.out.println("launch view gone: " + activity.isLaunchViewGone());
    }
}
