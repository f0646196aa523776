/*
 * Drives the md bridge as a page script would, through the mdDispatcher JavaScript interface, and
 * checks what the page is sent back. RecordingWebView replaces the WebView shadow so that every
 * evaluated script is kept in order. This lets tests see the bridge script, the setmdpinfo calls
 * and the final view-create script after a load. Other tests cover return values versus callback
 * scripts, calls that must change nothing, pull gestures, and helpers for URLs and config loading.
 */
package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.dispatch;
import static com.pelronor.hybird.md.engine.AppHarness.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.util.AppConfigLoader;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewHelper;
import com.pelronor.hybird.md.engine.webview.WebViewScripts;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pages reach the engine through md, and get their answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTest.RecordingWebView.class)
public class BridgeTest {
    /** A WebView shadow that keeps every script a page is given, not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every script given to this WebView, in call order; each shadow, and so each WebView, has
         * its own list.
         */
        final List<String> scripts = new ArrayList<String>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // The base shadow still records the last script, which AppHarness.lastJs reads.
            super.evaluateJavascript(script, callback);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHarness app;
    private MDWebview wv;

    @Before
    public void setUp() {
        app = AppHarness.start();
        wv = app.root();
    }

    @Test
    public void loadedPageGetsMdThenOnViewCreate() throws Exception {
        List<String> scripts = ((RecordingWebView) Shadow.extract(wv)).scripts;
        // Once the page has loaded, the bridge script must be the first script it gets and the
        // view-create script the last.
        String bridge = scripts.get(0);
        assertEquals(WebViewScripts.bridgeScript, bridge);
        assertTrue(bridge.contains("m.appId='A0000001';m.appName='MD Engine';m.appVersion='1.0.0';"));
        assertTrue(bridge.contains("m.deviceModel='" + android.os.Build.MODEL + "'"));
        assertTrue(bridge.contains("window.md = m;"));
        // A quote or a backslash in a value stays inside its JS string.
        ShadowBuild.setModel("O'Neil\\Phone");
        // O'Neil\Phone must become O\'Neil\\Phone inside the single-quoted JS string: the quote
        // gets one backslash in front and the backslash is doubled.
        assertTrue(freshBridgeScript().contains("m.deviceModel='O\\'Neil\\\\Phone';"));
        assertTrue(scripts.contains("md.setmdpinfo('winName','root')"));
        assertTrue(scripts.contains("md.setmdpinfo('pageParam',null)"));
        assertEquals(WebViewScripts.viewCreateScript, scripts.get(scripts.size() - 1));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Constants.HTML_LOADING_FINISH_ACTION, sent.get(sent.size() - 1).getAction());
    }

    /**
     * The bridge script as WebViewScripts builds it when its class is first loaded; its package is
     * loaded anew with it, so that it keeps package access.
     */
    private static String freshBridgeScript() throws Exception {
        final String name = WebViewScripts.class.getName();
        // A child-first loader for the WebViewScripts package only: classes there are defined
        // again from their bytes so their static initializers run again, and all other classes go
        // to the parent.
        ClassLoader fresh = new ClassLoader(WebViewScripts.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.startsWith(WebViewScripts.class.getPackage().getName() + ".")) {
                    return super.loadClass(className, resolve);
                }
                // Defining the same class twice in one loader throws, so a class this loader has
                // already defined is returned as it is.
                Class<?> loaded = findLoadedClass(className);
                if (loaded != null) {
                    return loaded;
                }
                try (InputStream in = getParent().getResourceAsStream(className.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(className, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        return (String) fresh.loadClass(name).getField("bridgeScript").get(null);
    }

    @Test
    public void callsReturnAtOnceOrAnswerTheCallback() {
        // setPrefs and getPrefs answer by return value, so they need no callback id; getPrefs
        // reads what setPrefs just stored.
        assertNull(dispatch(wv, "setPrefs", "{\"key\":\"k\",\"value\":\"v1\"}", null));
        assertEquals("v1", dispatch(wv, "getPrefs", "{\"key\":\"k\"}", null));

        // canGoBack answers through a callback script instead: the JSON is escaped inside the
        // quoted second argument, and the third argument is null when there is no error.
        dispatch(wv, "canGoBack", null, "cb1");
        assertEquals("md.callByMDNativie('cb1','{\\\"status\\\":false}',null)", lastJs(wv));
        dispatch(wv, "setPlayMode", null, "cb2");
        assertEquals("md.callByMDNativie('cb2',null,'参数不能为空 ')", lastJs(wv));
    }

    @Test
    public void badCallsChangeNothingAndThrowNothing() {
        // A valid openFrame first, so the checks below can show that the frame and the page's last
        // script stay as they were.
        dispatch(wv, "openFrame", "{\"name\":\"f\",\"url\":\"f.html\"}", null);
        assertTrue(wv.getWindowHolder().getFrameBrowsers().containsKey("f"));
        String js = lastJs(wv);

        // An unknown method name, malformed JSON, closeFrame with no name, and a namespace other
        // than md must each return null.
        assertNull(dispatch(wv, "opneWin", "{\"name\":\"w2\",\"url\":\"b.html\"}", null));
        assertNull(dispatch(wv, "openWin", "{\"name\":", null));
        assertNull(dispatch(wv, "closeFrame", "{}", null));
        WebViewHelper helper = (WebViewHelper) shadowOf(wv).getJavascriptInterface("mdDispatcher");
        assertNull(helper.dispatch("nav", "openWin", "{\"name\":\"w2\",\"url\":\"b.html\"}", null));
        // 400 ms covers the late window page load, so a window opened by mistake would be on the
        // stack by now.
        AppHarness.idleFor(400);

        assertTrue(wv.getWindowHolder().getFrameBrowsers().containsKey("f"));
        assertEquals("root", app.activity.getWindowStack().topWindow().getTag());
        assertEquals(js, lastJs(wv));
    }

    @Test
    public void pullsFireOnRefreshAndOnLoadMore() {
        dispatch(wv, "setWinAttr", "{\"bounces\":true}", null);
        dispatch(wv, "addEventListener", "{\"name\":\"onRefresh\"}", "r1");
        dispatch(wv, "addEventListener", "{\"name\":\"onLoadMore\"}", "m1");
        MDBrowser browser = wv.getBrowser();

        // A pull from y 100 to 400 is 300 px down, more than the 60 dp threshold here, so
        // onRefresh gets the r1 callback; the pull from 400 to 100 below does the same upward for
        // onLoadMore.
        pull(browser, 100, 400);
        assertTrue(lastJs(wv).startsWith("md.callByMDNativie('r1'"));
        pull(browser, 400, 100);
        assertTrue(lastJs(wv).startsWith("md.callByMDNativie('m1'"));

        dispatch(wv, "setWinAttr", "{\"bounces\":false}", null);
        String js = lastJs(wv);
        // With bounces off, the same pull sends no script, so the last script is unchanged.
        pull(browser, 100, 400);
        assertEquals(js, lastJs(wv));
    }

    private static void pull(MDBrowser browser, float fromY, float toY) {
        // One gesture: down at fromY, one move to toY, and up at toY; MDBrowser measures the pull
        // as the up point minus the down point.
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
        AppHarness.idle();
    }

    @Test
    public void foundationHelpers() throws Exception {
        // A relative URL resolves against the base page's directory, or against the asset root
        // when there is no base; an absolute URL is kept.
        assertEquals("file:///android_asset/a/b.html", PathUtil.resolveUrl("b.html", "file:///android_asset/a/index.html"));
        assertEquals("file:///android_asset/b.html", PathUtil.resolveUrl("b.html", null));
        assertEquals("http://127.0.0.1/x", PathUtil.resolveUrl("http://127.0.0.1/x", "file:///android_asset/a.html"));
        assertTrue(MDGsonUtil.jsonToMap(null).isEmpty());

        // A package whose assets/config.json is cut short.
        File apk = tmp.newFile("broken.apk");
        // A zip that holds only the start of a JSON object serves as an APK whose config asset is
        // cut short.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + AppConfigLoader.CONFIG_FILE));
            zip.write("{\"appInfo\":{\"id\":".getBytes("UTF-8"));
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context broken = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Opening works, so the null below comes from parsing and not from a missing file.
        assets.open(AppConfigLoader.CONFIG_FILE).close(); // the file is there, but broken
        assertNull(AppConfigLoader.load(broken));
        assertNotNull(AppConfigLoader.load(RuntimeEnvironment.getApplication()));
    }
}
