/*
 * Exercises the device-facing md methods from the root page: location, local notifications, push
 * launch data, media capture and picking, album saving, audio recording and playback, calls, SMS,
 * mail, and launching or installing apps. Each test dispatches a call as a page would. It then
 * checks either the callback script left on the root page, or the intent, notification or system
 * state that Robolectric's shadows recorded.
 */
package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.dispatch;
import static com.pelronor.hybird.md.engine.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private AppHarness app;
    private MDWebview root;
    private ShadowActivity activity;
    private File files;

    @Before
    public void setUp() {
        app = AppHarness.start();
        root = app.root();
        activity = shadowOf(app.activity);
        files = app.activity.getFilesDir();
    }

    /** Whether the root page's last script, unescaped, has the text. */
    private boolean js(String part) {
        // Backslashes are stripped first, so JSON escaped inside a quoted JS argument can be
        // matched as plain text, as \"status\" becomes "status".
        return AppHarness.lastJs(root).replace("\\", "").contains(part);
    }

    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(114.25);
        // The fix is stamped with the current elapsed time; idling 2 s lets the update and the
        // script it causes run before the test reads the page.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppHarness.idleFor(2000);
    }

    @Test
    public void locationStopsAfterFirstFixOrOnStopLocation() {
        // With autoStop true, the first fix is answered on loc1 and later fixes send nothing.
        dispatch(root, "startLocation", "{\"autoStop\":true}", "loc1");
        fix(30.5);
        assertTrue(js("'loc1','{\"latitude\":30.5,\"longitude\":114.25,\"timestamp\":"));
        fix(31.5);
        assertFalse(js("31.5"));

        // With autoStop false, every fix is answered until stopLocation.
        dispatch(root, "startLocation", "{\"autoStop\":false}", "loc2");
        fix(32.5);
        assertTrue(js("'loc2','{\"latitude\":32.5"));
        fix(33.5);
        assertTrue(js("33.5"));
        dispatch(root, "stopLocation", null, null);
        fix(34.5);
        assertFalse(js("34.5"));
    }

    @Test
    public void localNotificationsShowClickAndCancel() {
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE));
        dispatch(root, "addEventListener", "{\"name\":\"notifyclicked\"}", "ev1");
        // The ids come back as text and count up from 1 here, so the two notifications are 1 and
        // 2.
        assertEquals("1", dispatch(root, "sendLocalNotification", "{\"title\":\"T1\",\"content\":\"C1\",\"extra\":\"x1\"}", null));
        assertEquals("2", dispatch(root, "sendLocalNotification", "{\"title\":\"T2\"}", null));
        Notification first = nm.getNotification(1);
        assertEquals("T1", first.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification delivers its saved intent to the running activity, and the
        // notifyclicked listener then gets ev1 with the extra x1.
        app.controller.newIntent(shadowOf(first.contentIntent).getSavedIntent());
        idle();
        assertTrue(js("ev1") && js("x1"));

        dispatch(root, "cancelLocalNotification", "{\"id\":1}", null);
        assertNull(nm.getNotification(1));
        // With no id, cancel clears every notification that is left.
        dispatch(root, "cancelLocalNotification", null, null);
        assertEquals(0, nm.size());
    }

    @Test
    public void pushPayloadReachesRootPageOnceLoaded() {
        Intent launch = new Intent(Constants.JPUSH_ACTION).putExtra(Constants.JPUSH_DATA_KEY, "{\"msg\":\"hi\"}");
        // A launch intent with push data: once the root page has loaded, its last script passes
        // the payload to nofifycationClicked, with the quotes escaped.
        assertEquals("nofifycationClicked('{\\\"msg\\\":\\\"hi\\\"}')", AppHarness.lastJs(AppHarness.start(launch).root()));
    }

    private static File picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 PNG, so that decoding and compressing it work.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void getMediaFromCameraAlbumAndVideo() throws IOException {
        // Camera: the test writes a picture to the file the camera intent asked for and returns OK
        // with no data; the answer gives a .jpg path under files/compress and base64 data.
        dispatch(root, "getMedia", "{\"mediaType\":\"pic\",\"sourceType\":\"camera\",\"destinationType\":\"base64\"}", "m1");
        Intent camera = activity.getNextStartedActivityForResult().intent;
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertTrue(js("'m1','{\"data\":\"" + files + "/compress/") && js(".jpg\",\"base64Data\":\""));

        // Album with png encoding: the picked file comes back as the result intent's data, and the
        // compressed copy ends in .png.
        dispatch(root, "getMedia", "{\"mediaType\":\"pic\",\"sourceType\":\"album\",\"encodingType\":\"png\"}", "m2");
        Intent pick = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(files, "a.png")))));
        idle();
        assertTrue(js("'m2','{\"data\":\"" + files + "/compress/") && js(".png\""));

        dispatch(root, "getMedia", "{\"mediaType\":\"video\",\"sourceType\":\"album\"}", "m3");
        Intent video = activity.getNextStartedActivityForResult().intent;
        File clip = new File(files, "clip.mp4");
        // The shadow player is told the clip lasts 2500 ms, which the answer reports as its
        // duration; the clip file itself is never written.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        activity.receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        idle();
        assertTrue(js("'m3','{\"data\":\"" + clip + "\",\"duration\":2500}'"));

        dispatch(root, "getMedia", "{\"mediaType\":\"doc\",\"sourceType\":\"album\"}", "m4");
        // An unknown media type starts no activity.
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void albumVideoViewerAndRealPath() throws IOException {
        picture(new File(files, "p.png"));
        dispatch(root, "saveMediaToAlbum", "{\"path\":\"fs://p.png\"}", "s1");
        assertTrue(js("'s1','{\"status\":true}'"));
        assertEquals(1, shadowOf(app.activity.getContentResolver()).getInsertStatements().size());
        dispatch(root, "openVideo", "{\"url\":\"fs://v.mp4\"}", null);
        assertEquals(files + "/v.mp4", activity.getNextStartedActivity().getDataString());
        assertEquals(files + "/a.png", dispatch(root, "getSchemeURLRealPath", "{\"url\":\"fs://a.png\"}", null));
    }

    @Test
    public void recordPlayAndPlayMode() throws IOException {
        dispatch(root, "startRecord", "{\"path\":\"fs://audio/r.amr\"}", "r1");
        assertTrue(js("'r1','{\"status\":true}'"));
        dispatch(root, "stopRecord", null, "r2");
        String path = files + "/audio/r.amr";
        assertTrue(js("'r2','{\"path\":\"" + path + "\""));

        // An empty file at the recorded path, plus 1000 ms of shadow media info, lets the player
        // start.
        new FileOutputStream(path).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[2];
        // Keeps the shadows of the first two players created, in the order they were created.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[player[0] == null ? 0 : 1] = shadow);
        dispatch(root, "startPlay", "{\"path\":\"fs://audio/r.amr\"}", null);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // a second startPlay releases the first player
        dispatch(root, "startPlay", "{\"path\":\"fs://audio/r.amr\"}", null);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        dispatch(root, "stopPlay", null, null);
        assertEquals(ShadowMediaPlayer.State.END, player[1].getState());

        // Mode 1 switches audio to in-communication mode.
        dispatch(root, "setPlayMode", "{\"mode\":1}", null);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, ((AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE)).getMode());

        // startPlay with no path gives the callback a null result and the error text.
        dispatch(root, "startPlay", "{}", "p2");
        assertTrue(js("'p2',null,'参数不能为空 '"));
    }

    @Test
    public void callSmsAndMailStartTheirApps() {
        dispatch(root, "call", "{\"number\":\"10086\"}", null);
        // call starts an intent whose data is tel: followed by the number.
        assertEquals("tel:10086", activity.getNextStartedActivity().getDataString());
        // A plain sms opens an smsto: intent; with silent true the text goes through SmsManager
        // and sms1 gets status true.
        dispatch(root, "sms", "{\"numbers\":[\"10010\"],\"text\":\"hello\"}", null);
        assertEquals("smsto:10010", activity.getNextStartedActivity().getDataString());
        dispatch(root, "sms", "{\"numbers\":[\"10010\"],\"text\":\"quiet\",\"silent\":true}", "sms1");
        assertEquals("quiet", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(js("'sms1','{\"status\":true}'"));

        dispatch(root, "mail", "{\"recipients\":[\"a@b.c\"],\"subject\":\"S\",\"body\":\"B\",\"attachments\":[\"fs://doc.txt\"]}", null);
        assertEquals("file://" + files + "/doc.txt", mailIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
        dispatch(root, "mail", "{\"recipients\":[\"x@y.org\"],\"subject\":\"No files\",\"body\":\"plain\"}", null);
        assertEquals("x@y.org", mailIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The mail intent inside the chooser that md.mail started. */
    private Intent mailIntent() {
        // md.mail wraps its intent in a chooser, so this takes the inner intent out of it.
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void appsInstalledOpenInstallAndReboot() {
        String other = "{\"appBundle\":\"com.example.other\",\"androidPkg\":\"com.example.other\"}";
        // The package counts as installed only once the package manager knows an activity of it
        // with a MAIN and LAUNCHER filter.
        assertEquals("false", dispatch(root, "appIsInstalled", other, null));
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        ShadowPackageManager pm = shadowOf(app.activity.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        assertEquals("true", dispatch(root, "appIsInstalled", other, null));
        // openApp starts that launcher activity; a package that is not known starts nothing.
        dispatch(root, "openApp", other, null);
        assertEquals(main, activity.getNextStartedActivity().getComponent());
        dispatch(root, "openApp", "{\"androidPkg\":\"com.example.none\"}", null);
        assertNull(activity.getNextStartedActivity());

        // installApp opens the resolved APK file with the package-archive MIME type.
        dispatch(root, "installApp", "{\"appUri\":\"fs://new.apk\"}", null);
        Intent install = activity.getNextStartedActivity();
        assertEquals("file://" + files + "/new.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // rebootApp starts this same activity again with FLAG_ACTIVITY_CLEAR_TASK set.
        dispatch(root, "rebootApp", null, null);
        Intent reboot = activity.getNextStartedActivity();
        assertEquals(app.activity.getComponentName(), reboot.getComponent());
        assertTrue((reboot.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
