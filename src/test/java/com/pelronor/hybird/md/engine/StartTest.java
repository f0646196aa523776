/*
 * Checks app start-up. In the default mode the root window opens on the bundled index page in
 * portrait orientation. With Constants.isDebug set and no sync available, the activity shows an
 * error toast and opens no window.
 */
package com.pelronor.hybird.md.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void resetMode() {
        // isDebug is static, so it is reset after every test to keep debug mode from leaking into
        // others.
        Constants.isDebug = false;
    }

    @Test
    public void startOpensRootWindowOnDefaultSrcWithConfiguredOrientation() {
        AppHarness app = AppHarness.start();
        assertEquals("root", app.activity.getWindowStack().topWindow().getTag());
        assertEquals("file:///android_asset/index.html", shadowOf(app.root()).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
    }

    @Test
    public void debugBuildWithoutSyncShowsErrorAndOpensNoWindow() {
        Constants.isDebug = true;
        MDMainActivity activity = Robolectric.buildActivity(MDMainActivity.class).setup().get();
        // Idles 400 ms of looper time so the failed sync has shown its toast before the checks.
        AppHarness.idleFor(400);
        assertEquals("同步html文件出错", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getWindowStack().topWindow());
    }
}
