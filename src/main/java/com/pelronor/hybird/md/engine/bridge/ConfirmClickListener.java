package com.pelronor.hybird.md.engine.bridge;

import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Collections;

/**
 * Answers md.confirm with the index of the pressed button. The buttons sit on positive, negative
 * and neutral in their order, so the index is -1 - which.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final JSBridge bridge;
    private final String callbackId;

    public ConfirmClickListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE is -1, NEGATIVE -2 and NEUTRAL -3, so -1 - which gives 0, 1 and 2 in the
        // page's button order.
        bridge.excuteCallback(callbackId, MDGsonUtil.getInstance().toJson(Collections.singletonMap("buttonIndex", -1 - which)), null);
    }
}
