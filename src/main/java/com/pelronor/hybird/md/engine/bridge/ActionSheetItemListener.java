/*
 * Reports the tapped action-sheet item to the page as {buttonIndex: which}.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Collections;

/**
 * Answers md.actionSheet with the index of the chosen item.
 */
public class ActionSheetItemListener implements DialogInterface.OnClickListener {
    private final JSBridge bridge;
    private final String callbackId;

    public ActionSheetItemListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For a list dialog, which is the tapped item's position counting from 0; the error slot
        // is always null here.
        bridge.excuteCallback(callbackId, MDGsonUtil.getInstance().toJson(Collections.singletonMap("buttonIndex", which)), null);
    }
}
