package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.content.Intent;

import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.JsBridge;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * Base of the modules that pages call through mdDispatcher. One instance serves one webview.
 */
public abstract class MDModule {
    protected Context mContext;
    protected MDWebview mdWebview;
    private String moduleName;

    public MDModule(Context context, MDWebview webview) {
        mContext = context;
        mdWebview = webview;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Answers the page's callback through md.callByMDNativie; a call without an id answers nothing.
     */
    public void excuteCallback(String callbackId, String data, String error) {
        // A null or empty id means nothing reaches the page.
        if (!MDTextUtil.isEmpty(callbackId)) {
            JsBridge.callMdNativeOnUi(mdWebview, callbackId, data, error);
        }
    }

    /**
     * The window hands the result back through onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // The module is registered with the window before the activity starts, so the result can
        // come back to this module's onActivityResult.
        mdWebview.getWindowHolder().addModule(this);
        mdWebview.getWindowHolder().startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing by default; modules that start activities override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Each module's entry for a page call: it takes the page's JSON and the id to answer through
     * excuteCallback.
     */
    public abstract void sendEvent(String json, String callbackId);
}
