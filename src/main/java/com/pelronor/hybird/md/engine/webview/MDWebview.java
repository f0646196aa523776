/*
 * WebView that shows one page of the hybrid app, either as a window's main page or as a frame
 * inside a window, chosen by setWindow. init sets up the web settings, clients and helper. The
 * owner then sets the MDBrowser container, flags and sizes, and applies WindowParam or JSON
 * settings for bounce, scroll bars, zoom, editing and the parent's background. syncJsVars pushes
 * names, sizes and the page parameter into the page, and registered callbacks are answered through
 * md.callByMDNativie. setBrowser must come before any bounce setting.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.AppConfigLoader;
import com.pelronor.hybird.md.engine.util.ColorUtil;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.DeviceInfoUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindowFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDWebview extends WebView {

    /**
     * Set by destroy; once true, loadUrl ignores every request.
     */
    private boolean destroyed;

    /**
     * Set only by the MDActivity constructor; the XML constructor leaves it null.
     */
    private MDActivity activity;

    private MDWindowFragment windowHolder;

    /**
     * Page state that syncJsVars reports to the page; sizes are held in pixels and converted to dp
     * there.
     */
    private String pageParam;
    private int frameWidth;
    private int frameHeight;
    private String frameName;
    private boolean fromCache;
    private boolean isWindow;
    private MDProgress progress;

    /**
     * Registered JS callbacks keyed by name; a second addCallback with the same name replaces the
     * first.
     */
    private HashMap<String, CallbackInfo> callbacks;

    /**
     * Built once when the class loads, from the device's Android release and model, then set on
     * every instance by configureSettings.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; en-us; " + Build.MODEL
            + " Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/8.0 Mobile/13G35 Safari/601.1.46 MDLIFE/2.0";

    private MDBrowser browser;
    private WebViewHelper helper;

    /**
     * Taken from WindowParam.allowEdit or the JSON allowEdit key; true until either is applied.
     */
    boolean allowEdit = true;

    public MDWebview(MDActivity activity, MDWindowFragment windowHolder) {
        super(activity);
        this.activity = activity;
        this.windowHolder = windowHolder;
        init();
    }

    public MDWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts a pixel size to dp with the activity's context and returns it as text for
     * setMdpInfo.
     */
    private String formatSize(int size) {
        return String.valueOf(DeviceInfoUtil.pxToDp(size, activity.getApplicationContext()));
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUserAgentString(USER_AGENT);
        // Fixes page text at 100 percent zoom.
        settings.setTextZoom(100);

        // Cache and database files live in the app's private directories.
        settings.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP resources in HTTPS pages are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setOnLongClickListener(new LongClickListener(this));

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);

        setWebChromeClient(new ChromeClient());
        setWebViewClient(new ViewClient());
    }

    /**
     * Loads without the checks and delay of this class's loadUrl; package-private for callers in
     * this package.
     */
    final void loadUrlDirect(String url) {
        super.loadUrl(url);
    }

    /**
     * Run by both constructors, so the callback map exists before any callback is added. The
     * helper receives the activity, which is null under the XML constructor.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        callbacks = new HashMap<String, CallbackInfo>();
        configureSettings(getSettings());
        helper = new WebViewHelper(activity);
        helper.attach(this);
        removeJsInterfaces();

        enableDebugging();
    }

    @SuppressLint("NewApi")
    private void enableDebugging() {
        if (Constants.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void disablePullRefresh() {
        browser.setMode(Mode.NONE);
    }

    /**
     * Removes these named JavaScript interfaces from this view on Honeycomb and later, so pages
     * cannot call them.
     */
    private void removeJsInterfaces() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private void setSupportZoom(boolean scaleEnabled) {
        WebSettings settings = getSettings();
        if (scaleEnabled) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
        } else {
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
        }
    }

    public MDBrowser getBrowser() {
        return browser;
    }

    /**
     * Posts md.callByMDNativie on the UI thread with the callback id, data and error, in that
     * order.
     */
    public void sendCallback(CallbackInfo callbackInfo) {
        JsBridge.callMdNativeOnUi(this, callbackInfo.callbackId, callbackInfo.data, callbackInfo.error);
    }

    /**
     * Answers the callback with the JSON as its data (null data for a null JSON).
     */
    public void sendCallbackResult(CallbackInfo callbackInfo, JSONObject result) {
        callbackInfo.data = result == null ? null : result.toString();
        sendCallback(callbackInfo);
    }

    public void setProgress(MDProgress progress) {
        this.progress = progress;
    }

    /**
     * isWindow decides which bounce flag applies, so setWindow and setBrowser must come first. The
     * background is set on the parent only while attached: the param's bgColor first, else the app
     * setting's windowBackground, else white. With no bgColor and a windowBackground of "#4db7ad",
     * the parent gets that colour.
     */
    public void applyWindowParam(WindowParam windowParam) {
        setProgress(windowParam.progress);

        if (isWindow) {
            setBounces(windowParam.windowBounces);
        } else {
            setBounces(windowParam.bounces);
        }

        setHorizontalScrollBarEnabled(windowParam.hScrollBarEnabled);

        setVerticalScrollBarEnabled(windowParam.vScrollBarEnabled);

        setSupportZoom(windowParam.scaleEnabled);

        allowEdit = windowParam.allowEdit;

        if (getParent() != null) {
            AppSetting appSetting = AppConfigLoader.load(activity.getApplicationContext()).appSetting;
            if (!MDTextUtil.isEmpty(windowParam.bgColor)) {
                ColorUtil.setBackgroundColor((View) getParent(), windowParam.bgColor);
            } else if (appSetting != null && !MDTextUtil.isEmpty(appSetting.windowBackground)) {
                ColorUtil.setBackgroundColor((View) getParent(), appSetting.windowBackground);
            } else {
                ((View) getParent()).setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * A new browser starts with pull refresh off until applyWindowParam or setBounces turns it on.
     */
    public void setBrowser(MDBrowser browser) {
        this.browser = browser;
        disablePullRefresh();
    }

    public void setWindowHolder(MDWindowFragment windowHolder) {
        this.windowHolder = windowHolder;
    }

    public void removeCallback(String callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Stores only the callback id; data and error stay empty until a sender fills them.
     */
    public void addCallback(String callbackName, String callbackId) {
        if (callbacks == null) {
            callbacks = new HashMap<String, CallbackInfo>();
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        callbacks.put(callbackName, callbackInfo);
    }

    /**
     * Only keys that are present change anything. A value of the wrong type throws and stops the
     * remaining keys, while earlier keys stay applied.
     */
    public void applyJsonParam(JSONObject param) {
        if (param != null) {
            try {
                if (param.has("bounces")) {
                    setBounces(param.getBoolean("bounces"));
                }
                if (param.has("bgColor") && getParent() != null) {
                    // The colour goes on the parent view, as in applyWindowParam; a detached page
                    // keeps the rest of its settings.
                    ColorUtil.setBackgroundColor((View) getParent(), param.getString("bgColor"));
                }
                if (param.has("vScrollBarEnabled")) {
                    setVerticalScrollBarEnabled(param.getBoolean("vScrollBarEnabled"));
                }
                if (param.has("hScrollBarEnabled")) {
                    setHorizontalScrollBarEnabled(param.getBoolean("hScrollBarEnabled"));
                }
                if (param.has("scaleEnabled")) {
                    setSupportZoom(param.getBoolean("scaleEnabled"));
                }
                if (param.has("allowEdit")) {
                    allowEdit = param.getBoolean("allowEdit");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WebViewHelper getHelper() {
        return helper;
    }

    public void sendCallbackOnUi(CallbackInfo callbackInfo) {
        JsBridge.callMdNativeOnUi(this, callbackInfo.callbackId, callbackInfo.data, callbackInfo.error);
    }

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
    }

    public MDWindowFragment getWindowHolder() {
        return windowHolder;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public HashMap<String, CallbackInfo> getCallbacks() {
        return callbacks;
    }

    @Override
    public void destroy() {
        // Flag set before teardown, so any later loadUrl call is dropped.
        destroyed = true;
        removeAllViews();
        super.destroy();
    }

    /**
     * Returns the names as a JSON array string, "[]" when there are none; the order follows
     * HashMap iteration and is not fixed.
     */
    public String getCallbackNames() {
        JSONArray callbackNames = new JSONArray();
        if (callbacks != null) {
            for (String callbackName : callbacks.keySet()) {
                callbackNames.put(callbackName);
            }
        }
        return callbackNames.toString();
    }

    public String getPageParam() {
        return pageParam;
    }

    public String getFrameName() {
        return frameName;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isWindow() {
        return isWindow;
    }

    @Override
    public boolean isHardwareAccelerated() {
        return super.isHardwareAccelerated();
    }

    /**
     * Each value is sent as its own md.setmdpinfo call. A window reports its own name and size. A
     * frame reports its own name and size, plus the main webview's name and the main browser's
     * size as the window's, so windowHolder must be set. pageParam goes last in both cases.
     */
    public void syncJsVars() {
        if (isWindow) {
            JsBridge.setMdpInfo(this, "winName", frameName);
            JsBridge.setMdpInfo(this, "winWidth", formatSize(frameWidth));
            JsBridge.setMdpInfo(this, "winHeight", formatSize(frameHeight));
        } else {
            JsBridge.setMdpInfo(this, "frameName", frameName);
            JsBridge.setMdpInfo(this, "winName", windowHolder.getMainWebview().getFrameName());
            JsBridge.setMdpInfo(this, "winWidth", formatSize(windowHolder.getMainBrowser().getWidth()));
            JsBridge.setMdpInfo(this, "winHeight", formatSize(windowHolder.getMainBrowser().getHeight()));
            JsBridge.setMdpInfo(this, "frameWidth", formatSize(frameWidth));
            JsBridge.setMdpInfo(this, "frameHeight", formatSize(frameHeight));
        }

        JsBridge.setMdpInfo(this, "pageParam", pageParam);
    }

    public MDProgress getMDProgress() {
        return progress;
    }

    @Override
    public void loadUrl(String url) {
        if (!destroyed) {
            // A page marked fromCache ignores URLs that start with the local prefix. Window pages
            // defer the load by 300 ms through DelayedLoad, while frames load at once; a window
            // loading a remote URL starts about 300 ms later.
            if (!isFromCache() || !url.startsWith(PathUtil.LOCAL_URL_PREFIX)) {
                if (isWindow) {
                    postDelayed(new DelayedLoad(this, url), 300);
                    return;
                }
                this.loadUrlDirect(url);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Without hardware acceleration the view switches to a software layer before the
        // superclass handles attachment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        super.onAttachedToWindow();
    }

    /**
     * True allows pull in both directions, false allows none; browser must already be set.
     */
    public void setBounces(boolean bounces) {
        if (bounces) {
            browser.setMode(Mode.BOTH);
        } else {
            browser.setMode(Mode.NONE);
        }
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setWindow(boolean window) {
        isWindow = window;
    }
}
