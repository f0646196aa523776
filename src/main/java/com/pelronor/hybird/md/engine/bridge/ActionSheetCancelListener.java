/*
 * Reports the action sheet's cancel button to the page as {buttonIndex: n}, where n is the number
 * of items, so cancel sits just past the last item's index.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Collections;

/**
 * Answers md.actionSheet's cancel button with the cancel index: the number of items.
 */
public class ActionSheetCancelListener implements DialogInterface.OnClickListener {
    private final JSBridge bridge;
    private final String callbackId;

    public ActionSheetCancelListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no sheet options or no buttons the index falls to 0; with three buttons it is 3,
        // after items 0 to 2.
        int index = bridge.actionSheetParam == null || bridge.actionSheetParam.buttons == null ? 0 : bridge.actionSheetParam.buttons.size();
        bridge.excuteCallback(callbackId, MDGsonUtil.getInstance().toJson(Collections.singletonMap("buttonIndex", index)), null);
    }
}
