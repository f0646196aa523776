package com.pelronor.hybird.md.engine.webview;

/**
 * Loads a window's page when posted with a delay.
 */
class DelayedLoad implements Runnable {
    private final MDWebview webview;
    private final String url;

    DelayedLoad(MDWebview webview, String url) {
        this.webview = webview;
        this.url = url;
    }

    @Override
    public void run() {
        webview.loadUrlDirect(url);
    }
}
