package com.pelronor.hybird.md.engine.webview;

import android.view.View;

/**
 * A long press selects text only while the webview's allowEdit flag is on; otherwise it is
 * consumed here.
 */
public class LongClickListener implements View.OnLongClickListener {
    private final MDWebview webview;

    public LongClickListener(MDWebview webview) {
        this.webview = webview;
    }

    @Override
    public boolean onLongClick(View v) {
        return !webview.allowEdit;
    }
}
