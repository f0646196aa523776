/*
 * Answers md.prompt with {buttonIndex, text} when any of the prompt's buttons is pressed.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers md.prompt with the pressed button's index (as ConfirmClickListener) and the text typed.
 */
public class PromptClickListener implements DialogInterface.OnClickListener {
    private final JSBridge bridge;
    private final String callbackId;
    private final StringBuffer text;

    public PromptClickListener(JSBridge bridge, String callbackId, StringBuffer text) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, Object> result = new HashMap<String, Object>();
        // which is -1 for positive, -2 for negative and -3 for neutral, so the index comes out as
        // 0, 1 or 2.
        result.put("buttonIndex", -1 - which);
        // Reads the buffer that PromptTextWatcher keeps current; if the field was never edited, it
        // is whatever the buffer held when it was created.
        result.put("text", text.toString());
        bridge.excuteCallback(callbackId, MDGsonUtil.getInstance().toJson(result), null);
    }
}
