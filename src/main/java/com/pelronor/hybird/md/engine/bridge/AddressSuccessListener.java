/*
 * Sorts a geocoder reply into the page's data slot or error slot by its status field, passing the
 * body on unchanged either way.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.google.gson.JsonParser;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

/**
 * Answers md.getAddress with the geocoder's answer when its status is 0, else with the answer as
 * the error.
 */
public class AddressSuccessListener implements AbstractRequest.SuccessListener<String> {
    private final JSBridge bridge;
    private final String callbackId;

    public AddressSuccessListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onSuccess(String body) {
        boolean ok;
        try {
            // Any failure to read status, whether the body is not JSON, not an object, has no
            // status or holds no number, lands in the catch and counts as an error; only a status
            // that reads as 0 is success.
            ok = JsonParser.parseString(body).getAsJsonObject().get("status").getAsInt() == 0;
        } catch (RuntimeException e) {
            ok = false;
        }
        if (ok) {
            bridge.excuteCallback(callbackId, body, null);
        } else {
            bridge.excuteCallback(callbackId, null, body);
        }
    }
}
