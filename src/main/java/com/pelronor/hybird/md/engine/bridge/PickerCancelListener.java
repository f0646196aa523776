/*
 * Sends "cancel" as the error when the picker is backed out of; the shared map makes sure the page
 * gets only one answer per picker.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.DialogInterface;

import java.util.HashMap;

/**
 * Answers a cancelled md.openPicker with the error "cancel", unless the picker has already answered.
 */
public class PickerCancelListener implements DialogInterface.OnCancelListener {
    private final JSBridge bridge;
    private final HashMap<String, Boolean> resultMap;
    private final String callbackId;

    public PickerCancelListener(JSBridge bridge, HashMap<String, Boolean> resultMap, String callbackId) {
        this.bridge = bridge;
        this.resultMap = resultMap;
        this.callbackId = callbackId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Any entry, whether from confirm or dismiss, means the page has already been answered.
        if (!resultMap.isEmpty()) {
            return;
        }
        // Marking the map first keeps the dismiss that follows a cancel from answering a second
        // time.
        resultMap.put("cancel", true);
        bridge.excuteCallback(callbackId, null, "cancel");
    }
}
