/*
 * Tests the window, frame, frame-group, title bar, event and swipe-back bridge methods by
 * dispatching them from pages. Results are read from the activity's WindowStack, the fragment
 * manager, view hierarchies and Robolectric webview shadows. Params are written with single quotes
 * and turned into JSON by j. open idles 400 ms so the new window's delayed page load runs, and
 * call idles 1000 ms so delayed work has finished before the checks. Every test starts from a
 * fresh app whose root window is named root.
 */
package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.dispatch;
import static com.pelronor.hybird.md.engine.AppHarness.idle;
import static com.pelronor.hybird.md.engine.AppHarness.idleFor;
import static com.pelronor.hybird.md.engine.AppHarness.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.view.SwipeBackLayout;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.MDWindowFragment;
import com.pelronor.hybird.md.engine.window.WindowStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    /**
     * Relative URLs resolve against this asset base, or against the opening page's folder when it
     * sits in one.
     */
    private static final String ASSETS = "file:///android_asset/";
    private AppHarness app;
    private MDWebview root;

    @Before
    public void setUp() {
        app = AppHarness.start();
        root = app.root();
    }

    /**
     * Every single quote becomes a double quote, so values given this way cannot contain an
     * apostrophe.
     */
    private static String j(String json) {
        return json.replace('\'', '"');
    }

    private WindowStack stack() {
        return app.activity.getWindowStack();
    }

    private String topName() {
        return stack().topWindow().getTag();
    }

    /** md.openWin from a page; runs the transaction and the delayed page load. */
    private MDWebview open(MDWebview from, String params) {
        dispatch(from, "openWin", j(params), null);
        idleFor(400);
        // The top webview is the new window only when the open succeeded; otherwise it is the one
        // that was already on top.
        return app.top();
    }

    private static void call(MDWebview wv, String method, String params) {
        dispatch(wv, method, j(params), null);
        // Waits 1000 ms of looper time so work posted with a delay has run before the checks.
        idleFor(1000);
    }

    private static void assertJs(MDWebview wv, String... parts) {
        for (String part : parts) {
            assertTrue(lastJs(wv), lastJs(wv).contains(part));
        }
    }

    private MDBrowser frame(String name) {
        // Frames are looked up only in the root window.
        return stack().findWindow("root").getFrameBrowsers().get(name);
    }

    @Test
    public void openCloseAndCloseToWindows() {
        // The launch view is already gone once start has finished.
        assertTrue(app.activity.isLaunchViewGone());
        MDWebview w2 = open(root, "{'name':'w2','url':'sub/b.html'}");
        assertEquals("w2", topName());
        assertEquals(ASSETS + "sub/b.html", shadowOf(w2).getLastLoadedUrl());
        MDWebview w3 = open(w2, "{'name':'w3','url':'c.html'}");
        // c.html opened from sub/b.html resolves relative to that page, giving sub/c.html.
        assertEquals(ASSETS + "sub/c.html", shadowOf(w3).getLastLoadedUrl());
        open(w3, "{'name':'w4','url':'d.html'}");
        // closeToWin closes only the windows above
        call(app.top(), "closeToWin", "{'name':'w2'}");
        assertSame(w2, app.top());
        assertNull(stack().findWindow("w3"));
        // w4 was closed along with w3, so its fragment is gone from the manager too.
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("w4"));
        call(w2, "closeWin", "");
        assertEquals("root", topName());
        // a cached name reuses its webview unless reload
        assertSame(w2, open(root, "{'name':'w2','url':'sub/b.html'}"));
        call(w2, "closeWin", "");
        assertNotSame(w2, open(root, "{'name':'w2','url':'sub/b.html','reload':true}"));
        call(app.top(), "closeWin", "");
        // root cannot be closed; root or no url opens nothing
        call(root, "closeWin", "");
        call(root, "openWin", "{'name':'root','url':'x.html'}");
        call(root, "openWin", "{'name':'w5'}");
        assertEquals("root", topName());
    }

    @Test
    public void setWinAttrAndExecScript() {
        MDWebview s2 = open(root, "{'name':'s2','url':'s.html','allowEdit':true}");
        // The new window's settings never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s2.getSettings().getMixedContentMode());
        // allowEdit leaves a long press to the page, for text selection
        assertFalse(shadowOf(s2).getOnLongClickListener().onLongClick(s2));
        call(s2, "setWinAttr", "{'bgColor':'#ff0000'}");
        // bgColor is applied to the webview's parent view, not to the webview itself.
        assertEquals(Color.RED, ((ColorDrawable) ((View) s2.getParent()).getBackground()).getColor());
        call(root, "openFrame", "{'name':'f1','url':'f.html'}");
        call(s2, "execScript", "{'name':'root','script':'a()'}");
        // execScript evaluates the script text as given in the named window's webview, or in the
        // named frame's webview when frameName is set.
        assertEquals("a()", lastJs(root));
        call(s2, "execScript", "{'name':'root','frameName':'f1','script':'b()'}");
        assertEquals("b()", lastJs(frame("f1").getMdWebview()));
    }

    @Test
    public void frames() {
        call(root, "openFrame", "{'name':'f1','url':'f1.html','rect':{'x':10,'y':20,'w':100,'h':50}}");
        call(root, "openFrame", "{'name':'f2','url':'f2.html'}");
        MDBrowser f1 = frame("f1"), f2 = frame("f2");
        assertEquals(ASSETS + "f1.html", shadowOf(f1.getMdWebview()).getLastLoadedUrl());
        // rect values are in dp: x 10 becomes a left margin of dip2px(10) pixels.
        assertEquals(DensityUtil.dip2px(10, app.activity), ((FrameLayout.LayoutParams) f1.getLayoutParams()).leftMargin);
        ViewGroup container = (ViewGroup) f1.getParent();
        // With f1 at index 1 and f2 at 2, the container child at index 0 stays below both frames.
        assertEquals(2, container.indexOfChild(f2));
        call(root, "bringFrameToFront", "{'from':'f1'}");
        assertEquals(2, container.indexOfChild(f1));
        call(root, "sendFrameToBack", "{'from':'f1'}");
        // Sending f1 back puts it at 1, not 0, so frames never drop below the container's first
        // child.
        assertEquals(1, container.indexOfChild(f1));
        call(root, "setFrameAttr", "{'name':'f2','hidden':true}");
        assertEquals(View.GONE, f2.getVisibility());
        // A 100 ms animation; idling 500 ms lets its end callback answer cbA.
        dispatch(root, "doFrameAnimation", j("{'name':'f1','duration':100,'alpha':0.5}"), "cbA");
        idleFor(500);
        assertJs(root, "'cbA'");
        // Both webviews get two history entries, so each can go back but not forward.
        for (MDWebview wv : new MDWebview[]{f1.getMdWebview(), root}) {
            shadowOf(wv).pushEntryToHistory(ASSETS + "one.html");
            shadowOf(wv).pushEntryToHistory(ASSETS + "two.html");
        }
        dispatch(root, "canGoBack", j("{'name':'f1'}"), "cbB");
        assertJs(root, "'cbB'", "true");
        // Without a name, canGoForward checks the window's own webview.
        dispatch(root, "canGoForward", "", "cbF");
        assertJs(root, "'cbF'", "false");
        call(root, "goBack", "{'name':'f1'}");
        call(root, "goForward", "{'name':'f1'}");
        call(root, "goBack", "");
        // Each named goBack and goForward reached f1 exactly once, and the unnamed goBack went to
        // root.
        assertEquals(1, shadowOf(f1.getMdWebview()).getGoBackInvocations());
        assertEquals(1, shadowOf(f1.getMdWebview()).getGoForwardInvocations());
        assertEquals(1, shadowOf(root).getGoBackInvocations());
        // reopening f2 at the same URL hands its page the new pageParam
        dispatch(root, "openFrame", j("{'name':'f2','url':'f2.html','pageParam':{'k':'v2'}}"), null);
        assertJs(f2.getMdWebview(), "pageParam", "v2");
        call(root, "closeFrame", "{'name':'f1'}");
        // Closing removes f1 from the container.
        assertEquals(-1, container.indexOfChild(f1));
    }

    @Test
    public void frameGroups() {
        // Setting index or visibility for a group that does not exist yet must not throw.
        WindowParam none = new WindowParam();
        none.name = "g";
        stack().findWindow("root").setFrameGroupIndex(none);
        stack().findWindow("root").setFrameGroupVisibility(none);
        dispatch(root, "openFrameGroup", j("{'name':'g','rect':{'h':200},'frames':[{'name':'p1','url':'p1.html'},{'name':'p2','url':'p2.html'}]}"), "cbG");
        idleFor(400);
        MDBrowser p2 = stack().findWindow("root").getFrameGroupBrowsers().get("g").get("p2");
        assertEquals(ASSETS + "p2.html", shadowOf(p2.getMdWebview()).getLastLoadedUrl());
        ViewPager pager = (ViewPager) p2.getParent();
        // One page per entry in the frames list.
        assertEquals(2, pager.getAdapter().getCount());
        call(root, "setFrameGroupIndex", "{'name':'g','index':1}");
        assertEquals(1, pager.getCurrentItem());
        // Changing the index answers the openFrameGroup callback with the new index.
        assertJs(root, "'cbG'", "index");
        call(root, "setFrameGroupAttr", "{'name':'g','hidden':true}");
        assertEquals(View.GONE, pager.getVisibility());
        call(root, "closeFrameGroup", "{'name':'g'}");
        // Closing the group detaches its pager from the view tree.
        assertNull(pager.getParent());
    }

    @Test
    public void titleBar() {
        MDWebview t2 = open(root, "{'name':'t2','url':'t.html','hasSysTitleBar':true,'titleBar':{'title':'Hello','rightText':'Go'}}");
        // The title bar is the first child of the browser's container. Its child 0 closes the
        // window, child 1 shows the title and child 2 fires rightbtnclicked.
        LinearLayout bar = (LinearLayout) ((ViewGroup) t2.getBrowser().getParent()).getChildAt(0);
        assertEquals("Hello", ((TextView) bar.getChildAt(1)).getText().toString());
        // titleBar gives no color, so the bar takes #4db7ad.
        assertEquals(Color.parseColor("#4db7ad"), ((ColorDrawable) bar.getBackground()).getColor());
        // a frame sent to the back stays above the main page, which sits below the title bar
        call(t2, "openFrame", "{'name':'tf','url':'f.html'}");
        call(t2, "sendFrameToBack", "{'from':'tf'}");
        ViewGroup container = (ViewGroup) bar.getParent();
        assertEquals(container.indexOfChild(t2.getBrowser()) + 1, container.indexOfChild(stack().findWindow("t2").getFrameBrowsers().get("tf")));
        dispatch(t2, "addEventListener", j("{'name':'rightbtnclicked'}"), "cbR");
        bar.getChildAt(2).performClick();
        assertJs(t2, "'cbR'");
        bar.getChildAt(0).performClick();
        idleFor(1000);
        assertEquals("root", topName());
    }

    @Test
    public void events() {
        MDWebview e2 = open(root, "{'name':'e2','url':'e.html'}");
        // Listeners for the same name in two windows each receive one sendEvent with its extra.
        dispatch(root, "addEventListener", j("{'name':'hello'}"), "c1");
        dispatch(e2, "addEventListener", j("{'name':'hello'}"), "c2");
        dispatch(e2, "sendEvent", j("{'name':'hello','extra':'hi'}"), null);
        assertJs(root, "'c1'", "'hi'");
        assertJs(e2, "'c2'", "'hi'");
        // getEventList for root lists the event names root is listening for.
        assertEquals("[\"hello\"]", dispatch(e2, "getEventList", j("{'name':'root'}"), null));
        dispatch(root, "removeEventListener", j("{'name':'hello'}"), null);
        assertEquals("[]", dispatch(e2, "getEventList", j("{'name':'root'}"), null));
        // system events: a page cannot send them, the activity does
        for (String event : new String[]{"pause", "resume", "offline"}) {
            dispatch(root, "addEventListener", j("{'name':'" + event + "'}"), "c-" + event);
        }
        dispatch(e2, "sendEvent", j("{'name':'pause'}"), null);
        assertFalse(lastJs(root).contains("c-pause"));
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertJs(root, "'c-offline'");
        // Pausing and resuming the activity fire the pause and resume events.
        app.controller.pause();
        assertJs(root, "'c-pause'");
        app.controller.resume();
        assertJs(root, "'c-resume'");
        // Back: a keyback listener handles it, else the window closes, and root leaves the app
        dispatch(e2, "addEventListener", j("{'name':'keyback'}"), "cK");
        // With a keyback listener, back is answered to the page and the window stays open.
        app.activity.onBackPressed();
        assertJs(e2, "'cK'");
        assertEquals("e2", topName());
        dispatch(e2, "removeEventListener", j("{'name':'keyback'}"), null);
        app.activity.onBackPressed();
        idleFor(1000);
        assertEquals("root", topName());
        app.activity.onBackPressed();
        // On root, back finishes the activity.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void swipeFromLeftEdgeClosesWindow() {
        open(root, "{'name':'sw','url':'s.html'}");
        SwipeBackLayout layout = stack().findWindow("sw").getSwipeLayout();
        int width = layout.getWidth();
        long t = SystemClock.uptimeMillis();
        // The touch starts 2 px from the left edge, moves right in eight steps of a tenth of the
        // width, and lifts at 80 percent of it.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 100, 0));
        for (int i = 1; i <= 8; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2 + width * 0.1f * i, 100, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 2 + width * 0.8f, 100, 0));
        idleFor(1000);
        // computeScroll is called by hand to advance the settling scroll, and the idle after it
        // lets the window close.
        layout.computeScroll();
        idleFor(1000);
        assertEquals("root", topName());
    }
}
