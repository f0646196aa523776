/*
 * Formats the date or time chosen in a picker and sends it as {value: ...}. It shares one map with
 * the cancel and dismiss listeners, so only the first of them to fire answers the page.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Answers md.openPicker with the chosen value, "yyyy-MM-dd" or "HH:mm", unless the picker has
 * already answered (the shared map records which listener did).
 */
public class PickerConfirmListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private final JSBridge bridge;
    private final HashMap<String, Boolean> resultMap;
    private final String callbackId;

    public PickerConfirmListener(JSBridge bridge, HashMap<String, Boolean> resultMap, String callbackId) {
        this.bridge = bridge;
        this.resultMap = resultMap;
        this.callbackId = callbackId;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months count from 0, hence the +1, so month 0 comes out as 01; Locale.US
        // keeps the digits ASCII whatever the device language.
        answer(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // hour runs from 0 to 23, so 9:05 in the evening gives 21:05.
        answer(String.format(Locale.US, "%02d:%02d", hour, minute));
    }

    private void answer(String value) {
        if (!resultMap.isEmpty()) {
            return;
        }
        // Set before calling back, so the dismiss that follows a confirm finds the map non-empty
        // and stays quiet.
        resultMap.put("confirm", true);
        bridge.excuteCallback(callbackId, MDGsonUtil.getInstance().toJson(Collections.singletonMap("value", value)), null);
    }
}
