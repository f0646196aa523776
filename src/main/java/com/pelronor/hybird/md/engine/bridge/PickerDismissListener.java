package com.pelronor.hybird.md.engine.bridge;

import android.content.DialogInterface;

import java.util.HashMap;

/**
 * A picker dismissed without a confirm or cancel (closed by code) answers "cancel"; after either
 * of those it answers nothing more.
 */
public class PickerDismissListener implements DialogInterface.OnDismissListener {
    private final JSBridge bridge;
    private final HashMap<String, Boolean> resultMap;
    private final String callbackId;

    public PickerDismissListener(JSBridge bridge, HashMap<String, Boolean> resultMap, String callbackId) {
        this.bridge = bridge;
        this.resultMap = resultMap;
        this.callbackId = callbackId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismiss also comes after every confirm or cancel. The map is empty only when the dialog
        // closed without either of them.
        if (!resultMap.isEmpty()) {
            return;
        }
        resultMap.put("dismiss", true);
        bridge.excuteCallback(callbackId, null, "cancel");
    }
}
