package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.net.AbstractRequest;

/**
 * Answers md.getAddress with the error {statusCode, msg} when the geocoder could not be reached.
 */
public class AddressErrorListener implements AbstractRequest.ErrorListener {
    private final JSBridge bridge;
    private final String callbackId;

    public AddressErrorListener(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onError(int statusCode, String message) {
        // Uses the same {statusCode, msg} shape as md.ajax errors, so a page reads both kinds of
        // error the same way.
        bridge.excuteCallback(callbackId, null, AjaxErrorListener.toJson(statusCode, message));
    }
}
