/*
 * Exercises the network bridge methods against StandInServer, which serves files from a temp
 * folder. The app reaches it because the http.proxyHost and http.proxyPort system properties point
 * at it. The files.test URLs in the tests are therefore routed to that folder. Requests are
 * dispatched with dispatchNow, and their answers are posted back to the main looper. await then
 * runs that looper one task at a time, collecting each new md.callByMDNativie call for a callback
 * id. setUp sets the proxy properties before starting the app, so the launch made during start
 * also goes through the server.
 */
package com.pelronor.hybird.md.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * md.ajax, md.download, md.getAddress and the launch report, against the stand-in server that the
 * app reaches as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Serves a fresh temp folder per test and keeps the launch reports it receives; stopped in
     * tearDown.
     */
    private StandInServer server;
    private AppHarness app;
    private MDWebview wv;

    @Before
    public void setUp() throws IOException {
        File folder = Files.createTempDirectory("standin").toFile();
        Files.write(new File(folder, "hello.txt").toPath(), "hello".getBytes());
        Files.write(new File(folder, "data.json").toPath(), "{ \"a\": 1 }".getBytes());
        // Two 100000-byte files give downloads enough size for several progress reports. The one
        // with a space in its name checks a URL that carries a space.
        Files.write(new File(folder, "big.bin").toPath(), new byte[100000]);
        Files.write(new File(folder, "big file.bin").toPath(), new byte[100000]);
        // Port 0 lets the server take any free port, read back through getPort for the proxy
        // setting.
        server = new StandInServer(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = AppHarness.start();
        wv = app.root();
    }

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide, so they are cleared to keep later tests in the same
        // JVM from routing through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void ajaxGetJsonAndPost() throws Exception {
        ajax("{\"url\":\"http://files.test/hello.txt\",\"method\":\"get\"}", "c1");
        // A plain GET answers the body as the second argument and null as the error.
        assertEquals("md.callByMDNativie('c1','hello',null)", last(await("c1", "hello", 5000)));
        ajax("{\"url\":\"http://files.test/data.json\",\"method\":\"get\",\"dataType\":\"json\"}", "c2");
        // With dataType json the body is parsed and written back out: the spaced file content
        // comes back compacted as {"a":1}.
        assertEquals("md.callByMDNativie('c2','{\"a\":1}',null)", last(await("c2", "a", 5000)));
        // The server echoes the posted form values as fields, with an empty files list because no
        // file is sent.
        ajax("{\"url\":\"http://files.test/form\",\"method\":\"post\",\"data\":{\"values\":{\"name\":\"md\",\"n\":\"1\"}}}", "c3");
        assertTrue(last(await("c3", "fields", 5000)).contains("{\"fields\":{\"name\":\"md\",\"n\":\"1\"},\"files\":[]}"));
        // With method left out, or given as null, the request behaves like the GET above.
        ajax("{\"url\":\"http://files.test/hello.txt\"}", "c4");
        assertEquals("md.callByMDNativie('c4','hello',null)", last(await("c4", "hello", 5000)));
        ajax("{\"url\":\"http://files.test/hello.txt\",\"method\":null}", "c5");
        assertEquals("md.callByMDNativie('c5','hello',null)", last(await("c5", "hello", 5000)));
    }

    @Test
    public void ajaxErrorsAndEmptyUrl() throws Exception {
        ajax("{\"url\":\"http://files.test/missing.txt\",\"method\":\"get\"}", "e1");
        // A 404 answers null data and an error JSON holding statusCode and msg.
        assertEquals("md.callByMDNativie('e1',null,'{\"statusCode\":404,\"msg\":\"Not Found\"}')", last(await("e1", "404", 5000)));
        // An empty URL must send no answer at all. await with empty text never stops early, so it
        // waits the full 500 ms.
        ajax("{\"url\":\"\",\"method\":\"get\"}", "e2");
        assertTrue(await("e2", "", 500).isEmpty());
    }

    @Test
    public void uploadAndCancelAjax() throws Exception {
        Files.write(new File(app.activity.getFilesDir(), "up.txt").toPath(), "12345".getBytes());
        // With report true, progress answers come before the final one. The 5-byte file is
        // expected to reach progress 100.
        ajax("{\"url\":\"http://files.test/up\",\"method\":\"post\",\"report\":true,\"data\":{\"values\":{\"a\":\"1\"},\"files\":{\"file\":\"fs://up.txt\"}}}", "u1");
        List<String> calls = await("u1", "fields", 5000);
        assertTrue(calls.contains("md.callByMDNativie('u1','{\"progress\":100}',null)"));
        assertTrue(last(calls).contains("{\"fields\":{\"a\":\"1\"},\"files\":[{\"field\":\"file\",\"filename\":\"up.txt\",\"size\":5}]}"));

        // delay=300 holds the response back long enough for cancelAjax with the same tag to stop
        // it, after which no answer may follow.
        ajax("{\"url\":\"http://files.test/hello.txt?delay=300\",\"method\":\"get\",\"tag\":\"t1\"}", "u2");
        AppHarness.dispatch(wv, "cancelAjax", "{\"tag\":\"t1\"}", null);
        assertTrue(await("u2", "", 1000).isEmpty());
    }

    @Test
    public void downloadReportsProgressAndCancelLeavesNoFile() throws Exception {
        AppHarness.dispatchNow(wv, "download", "{\"url\":\"http://files.test/big.bin\",\"savePath\":\"fs://dl/big.bin\"}", "d1");
        List<String> calls = await("d1", "savePath", 5000);
        File saved = new File(app.activity.getFilesDir(), "dl/big.bin");
        assertEquals(100000, saved.length());
        // More than two calls, with a percent first and the result last, means at least two
        // answers came before the final one.
        assertTrue(calls.size() > 2 && calls.get(0).contains("{\"percent\":"));
        assertTrue(last(calls).contains("\"savePath\":\"" + saved.getAbsolutePath() + "\""));

        // Served in pieces 50 ms apart: cancelled, by the URL as the page gave it, after the first
        // progress report.
        AppHarness.dispatchNow(wv, "download", "{\"url\":\"http://files.test/big file.bin?delay=50\",\"savePath\":\"fs://dl/c.bin\"}", "d2");
        await("d2", "percent", 5000);
        // The partial file exists while downloading, so its absence after the cancel shows the
        // download removed it.
        assertTrue(new File(app.activity.getFilesDir(), "dl/c.bin").exists());
        AppHarness.dispatch(wv, "cancelDownload", "{\"url\":\"http://files.test/big file.bin?delay=50\"}", null);
        assertTrue(await("d2", "", 1000).isEmpty());
        assertFalse(new File(app.activity.getFilesDir(), "dl/c.bin").exists());
    }

    @Test
    public void getAddressAnswersNearestPlaceOrError() throws Exception {
        // The lookup goes out through the proxy, and a match answers status 0 with a
        // formatted_address.
        AppHarness.dispatchNow(wv, "getAddress", "{\"latitude\":39.91,\"longitude\":116.40}", "a1");
        String answer = last(await("a1", "status", 5000));
        assertTrue(answer.startsWith("md.callByMDNativie('a1','{\"status\":0"));
        assertTrue(answer.contains("\"formatted_address\":\"East Chang'an Avenue, Dongcheng District, Beijing\""));
        // Latitude 100 lies outside the -90 to 90 range and is answered on the error side with
        // status 2.
        AppHarness.dispatchNow(wv, "getAddress", "{\"latitude\":100,\"longitude\":0}", "a2");
        assertTrue(last(await("a2", "status", 5000)).startsWith("md.callByMDNativie('a2',null,'{\"status\":2"));
    }

    @Test
    public void launchReportsOnlyWithIds() throws Exception {
        // The bundled config.json has no useruid/appuid: the launch in setUp reported nothing.
        Thread.sleep(300);
        assertTrue(server.reports.isEmpty());
        // A release launch whose config has both ids.
        Method sync = MDMainActivity.class.getDeclaredMethod("syncAppData", String.class, String.class);
        sync.setAccessible(true);
        sync.invoke(app.activity, "user1", "app1");
        // Polls up to 250 times at 20 ms, about 5 seconds, for the first report.
        for (int i = 0; i < 250 && server.reports.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The extra 200 ms lets a duplicate report arrive, so the size check would catch it.
        Thread.sleep(200);
        assertEquals(1, server.reports.size());
        assertEquals("app1", server.reports.get(0).get("appuid"));
        assertEquals("user1", server.reports.get(0).get("useruid"));
    }

    private void ajax(String params, String cb) {
        // Answers are left on the main looper for await to see one by one.
        AppHarness.dispatchNow(wv, "ajax", params, cb);
    }

    private static String last(List<String> calls) {
        // Fails with the message no answer when await collected nothing for the callback.
        assertFalse("no answer", calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    /**
     * Runs the main looper's tasks until an answer to cb contains text, or the time is up; returns
     * every answer to cb in order, unescaped.
     */
    private List<String> await(String cb, String text, long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> calls = new ArrayList<String>();
        // seen starts as the script already on the webview, so an answer present before the call
        // is not collected again.
        String seen = AppHarness.lastJs(wv);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // With nothing queued, sleeping lets background threads post their answers instead of
            // spinning on an empty looper.
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            looper.runOneTask();
            String js = AppHarness.lastJs(wv);
            // The reference comparison counts a script as new only when lastJs returns a different
            // object from the one last collected.
            if (js != null && js != seen && js.startsWith("md.callByMDNativie('" + cb + "'")) {
                seen = js;
                calls.add(js.replace("\\", ""));
                // Empty text never matches here, so those calls run out the whole time; tests use
                // this to check that no answer arrives.
                if (!text.isEmpty() && js.contains(text)) {
                    break;
                }
            }
        }
        return calls;
    }
}
