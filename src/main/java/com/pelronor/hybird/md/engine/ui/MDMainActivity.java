/*
 * Hosts the app's native screen. onCreate stores any push payload from a push-launch intent,
 * builds a full-screen container whose id matches getViewId, then loads the app config and applies
 * it. A usable config sets logging, orientation and the status bar, starts an account sync and
 * opens the root window at the default page. A missing config or default page only shows an error.
 * onPostLoad later passes the stored payload to the root page, and local-notification intents are
 * forwarded to the window stack.
 */
package com.pelronor.hybird.md.engine.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.devsync.client.core.html.sync.HtmlSync;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.log.ErrorLog;
import com.pelronor.hybird.md.engine.log.MDLog;
import com.pelronor.hybird.md.engine.log.LogConfig;
import com.pelronor.hybird.md.engine.net.request.AppInfoRequest;
import com.pelronor.hybird.md.engine.net.request.DebugSyncRequest;
import com.pelronor.hybird.md.engine.util.AppConfigLoader;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.util.StatusBarUtil;
import com.pelronor.hybird.md.engine.view.FrameFactory;
import com.pelronor.hybird.md.engine.webview.JsBridge;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDWindowFragment;

public class MDMainActivity extends BaseLoadedFinish {

    /**
     * 窗口内容布局
     */
    private FrameLayout contentLayout;

    /**
     * Push payload read from the launch intent in onCreate. It stays null unless the action is the
     * push action, and onPostLoad hands it to the root page.
     */
    private String pushData = null;

    /**
     * The window gets the fixed root name. With a null config its url fields stay unset; otherwise
     * realUrl is the default page resolved by PathUtil with no base.
     */
    private void openRootWindow(ConfigInfo config) {
        WindowParam rootWindowParam = new WindowParam();
        rootWindowParam.name = Constants.ROOT_WINDOW_NAME;

        if (null != config) {
            rootWindowParam.url = config.defaultSrc;
            rootWindowParam.realUrl = PathUtil.resolveUrl(config.defaultSrc, null);
        }

        openWindow(rootWindowParam);
    }

    /**
     * Debug builds always run the debug sync. Release builds request app info only when both ids
     * are non-empty. With neither flag set, nothing is sent.
     */
    private void syncAppData(String useruid, String appuid) {
        if (Constants.isDebug) {
            new DebugSyncRequest(this).execute();
        } else if (Constants.isRelease) {
            if (!TextUtils.isEmpty(useruid) && !TextUtils.isEmpty(appuid)) {
                AppInfoRequest request = new AppInfoRequest(this);
                request.setParams(request.buildParams(useruid, appuid));
                request.execute();
            }
        }
    }

    /**
     * 根据配置设置日志、屏幕方向和状态栏，同步应用数据并打开root窗
     */
    private void applyConfig(ConfigInfo config) {
        // A null config means the html sync or the load failed, and a config without a default
        // page has nothing to open as root. Both cases stop here without opening a window.
        if (config == null) {
            ErrorLog.show("同步html文件出错");
        } else if (TextUtils.isEmpty(config.defaultSrc)) {
            ErrorLog.show("读取config.json配置文件出错");
        } else {
            /**
             * 是否debug模式
             * debug模式 输出日志
             */
            if (null != config.appSetting && config.appSetting.debugMode && !Constants.isRelease) {
                // Release builds never enable logging, even with debugMode set.
                MDLog.enabled = true;
            }

            //手机横竖屏
            if (null != config.appSetting) {
                String orientation = config.appSetting.appOrientation;
                if (!TextUtils.isEmpty(orientation)) {
                    setOrientation(orientation);
                }
            }

            //状态栏
            if (null != config.appSetting && config.appSetting.statusBarAppearance) {
                StatusBarUtil.applyAppearance(this);
            }

            //同步应用账号数据
            syncAppData(config.appInfo.useruid, config.appInfo.appuid);

            openRootWindow(config);
        }
    }

    /**
     * Unmatched strings leave the requested orientation unchanged; for example "landscapeRight"
     * gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
     */
    private void setOrientation(String orientation) {
        if (Constants.ORIENTATION_UNKNOWN.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (Constants.ORIENTATION_PORTRAIT.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (Constants.ORIENTATION_PORTRAIT_UPSIDE_DOWN.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (Constants.ORIENTATION_LANDSCAPE_LEFT.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Constants.ORIENTATION_LANDSCAPE_RIGHT.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * In debug mode the config is read only once HtmlSync reports the html synced. Until then null
     * is returned and applyConfig shows the sync error. Other modes load directly.
     */
    final ConfigInfo loadConfig() {
        ConfigInfo config = null;
        if (!Constants.isDebug || HtmlSync.isSynced()) {
            config = AppConfigLoader.load(getApplicationContext());
        }
        return config;
    }

    @Override
    protected void onPostLoad() {
        // The payload is delivered only if the root window exists. It is passed through JsBridge
        // on the UI thread as a single string argument.
        super.onPostLoad();
        if (!TextUtils.isEmpty(pushData)) {
            MDWindowFragment window = getWindowStack().findWindow(Constants.ROOT_WINDOW_NAME);
            if (window != null) {
                MDWebview mdWebview = window.getMainWebview();
                JsBridge.callFunctionOnUi(mdWebview, "nofifycationClicked", pushData);
            }
        }
    }

    @Override
    protected int getViewId() {
        // Same id that onCreate gives contentLayout.
        return Constants.VIEW_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            // Only the push action carries a payload. It is read from the extras under
            // JPUSH_DATA_KEY and stays null if absent.
            if (!TextUtils.isEmpty(action) && action.equals(Constants.JPUSH_ACTION)) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    pushData = bundle.getString(Constants.JPUSH_DATA_KEY);
                }
                LogConfig.log(pushData);
            }
        }

        LinearLayout rootView = new LinearLayout(getApplicationContext());
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        contentLayout = FrameFactory.createFrameLayout(getApplicationContext());
        contentLayout.setId(Constants.VIEW_ID);

        rootView.addView(contentLayout);

        //软键盘 不覆盖UI
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(rootView);
        // Applied after setContentView, so the container with VIEW_ID exists when applyConfig
        // opens the root window.
        applyConfig(loadConfig());
    }

    /**
     * 通知栏点击事件
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Comparing from the constant side tolerates intents with no action. The "extra" string,
        // possibly null, goes to the window stack with the notify-clicked key.
        if (Constants.LOCAL_NOTIFICATION_ACTION.equals(intent.getAction())) {
            String extra = intent.getStringExtra("extra");
            getWindowStack().executeScript(Constants.NOTIFY_CLICKED_KEY, extra);
        }
    }
}
