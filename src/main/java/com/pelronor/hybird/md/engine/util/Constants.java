/*
 * Shared string keys, event names, orientation values, intent actions and defaults for the engine.
 * It also holds mutable static flags for build mode and theme colour that other classes read at
 * run time. eventNames gathers the twelve event-name constants in a static block when the class
 * loads.
 */
package com.pelronor.hybird.md.engine.util;

import java.util.ArrayList;

public class Constants {
    public static final String PROGRESSBAR_TYPE = "progressbar";
    public static final String CIRCLE_TYPE = "circle";
    /**
     * Intent action that MDMainActivity treats as a push launch; the payload is read from the
     * extras under JPUSH_DATA_KEY.
     */
    public static final String JPUSH_ACTION = "jpush";
    public static final String JPUSH_DATA_KEY = "jpushData";
    /**
     * Same value as NOTIFY_CLICKED_EVENT. MDMainActivity passes it to the window stack when a
     * local notification intent arrives.
     */
    public static final String NOTIFY_CLICKED_KEY = "notifyclicked";
    /**
     * Values of the config's orientation setting, matched exactly by
     * MDMainActivity.setOrientation; any other string is ignored.
     */
    public static final String ORIENTATION_UNKNOWN = "unknown";
    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_PORTRAIT_UPSIDE_DOWN = "portraitUpsideDown";
    public static final String ORIENTATION_LANDSCAPE_LEFT = "landscapeLeft";
    public static final String ORIENTATION_LANDSCAPE_RIGHT = "landscapeRight";
    /**
     * Action of the local-notification intents handled in MDMainActivity.onNewIntent.
     */
    public static final String LOCAL_NOTIFICATION_ACTION = "com.pelronor.sendLocalNotification";

    /**
     * MD事件
     */
    public static final String KEY_BACK_EVENT = "keyback";
    public static final String KEY_MENU_EVENT = "keymenu";
    public static final String OFFLINE_EVENT = "offline";
    public static final String ONLINE_EVENT = "online";
    public static final String PAUSE_EVENT = "pause";
    public static final String RESUME_EVENT = "resume";
    public static final String SCROLL_TO_TOP_EVENT = "scrolltotop";
    public static final String SCROLL_TO_BOTTOM_EVENT = "scrolltobottom";
    public static final String REFRESH_EVENT = "onRefresh";
    public static final String LOAD_MORE_EVENT = "onLoadMore";
    public static final String NOTIFY_CLICKED_EVENT = "notifyclicked";
    public static final String RIGHT_BTN_CLICKED_EVENT = "rightbtnclicked";

    /**
     * Id given to the activity's content container and returned by getViewId.
     */
    public static final int VIEW_ID = 65537;

    /**
     * Name of the window opened from the config's default page; onPostLoad also uses it to find
     * that window for push data.
     */
    public static final String ROOT_WINDOW_NAME = "root";
    public static final String APP_VERSION = "2.0.9_20170120_01";
    public static final String PLATFORM_NAME = "android";
    /**
     * In dp: a title bar's height when neither the app setting nor the title bar gives one, and the
     * width of its buttons.
     */
    public static final int DEFAULT_TITLE_BAR_HEIGHT = 44;
    public static final int DEFAULT_BUTTON_WIDTH = 44;
    public static final String UMS_STATS_URL = "http://203.0.113.10:9089/md_count/index.php?/ums";

    public static final String WINDOW_PARAM_KEY = "WindowParam";
    public static final String IS_ROOT_KEY = "isroot";

    public static final String HTML_LOADING_FINISH_ACTION = "com.pelronor.html.loadingfinish";
    public static final String SPLASH_FINISH_ACTION = "com.pelronor.splashfinish";
    public static final String MANUAL_CLOSE_ACTION = "com.pelronor.manualclose";

    public static final String EASE_IN_OUT = "easeinout";
    public static final String EASE_IN = "easein ";
    public static final String EASE_OUT = "easeout";
    public static final String LINEAR_EASING = "inear";

    /**
     * Request
     */
    public static final String HTTP_GET = "get";
    public static final String HTTP_POST = "post";

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Mutable build-mode flags. MDMainActivity reads isDebug and isRelease to choose the sync
     * request, config loading and logging, and MDWebview enables web debugging when isDebug is
     * true. The defaults describe a release build.
     */
    public static boolean isDebug = false, isTest = false, isRelease = true, isOfflineMode = false;

    public static String themeColor = "#4db7ad";

    /**
     * Filled once by the static block below, in declaration order.
     */
    public static ArrayList<String> eventNames = new ArrayList<String>();

    static {
        eventNames.add(KEY_BACK_EVENT);
        eventNames.add(KEY_MENU_EVENT);
        eventNames.add(OFFLINE_EVENT);
        eventNames.add(ONLINE_EVENT);
        eventNames.add(PAUSE_EVENT);
        eventNames.add(RESUME_EVENT);
        eventNames.add(SCROLL_TO_TOP_EVENT);
        eventNames.add(SCROLL_TO_BOTTOM_EVENT);
        eventNames.add(REFRESH_EVENT);
        eventNames.add(LOAD_MORE_EVENT);
        eventNames.add(NOTIFY_CLICKED_EVENT);
        eventNames.add(RIGHT_BTN_CLICKED_EVENT);
    }
}
