package com.pelronor.hybird.md.engine.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelronor.hybird.md.engine.util.Constants;

/**
 * Gives each loaded page the md object, its values, and then its onViewCreate.
 */
public class ViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MDWebview mdWebview = (MDWebview) view;
        JsBridge.evaluate(mdWebview, WebViewScripts.bridgeScript);
        mdWebview.syncJsVars();
        JsBridge.evaluate(mdWebview, WebViewScripts.viewCreateScript);
        // The root window's page has loaded: the launch view may go.
        if (mdWebview.isWindow() && Constants.ROOT_WINDOW_NAME.equals(mdWebview.getFrameName())) {
            view.getContext().sendBroadcast(new Intent(Constants.HTML_LOADING_FINISH_ACTION));
        }
    }
}
