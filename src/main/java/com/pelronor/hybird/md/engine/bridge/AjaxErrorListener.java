/*
 * Reports a failed md.ajax request to the page, and builds the {statusCode, msg} error text that
 * the other listeners share.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

/**
 * Answers md.ajax with the error {statusCode, msg}; statusCode 0 means no answer came.
 */
public class AjaxErrorListener implements AbstractRequest.ErrorListener {
    private final JSBridge bridge;
    private final CallbackInfo info;
    private final MDRequest request;

    public AjaxErrorListener(JSBridge bridge, CallbackInfo info, MDRequest request) {
        this.bridge = bridge;
        this.info = info;
        this.request = request;
    }

    @Override
    public void onError(int statusCode, String message) {
        // The request is taken off the bridge's pending list by its tag before the page hears of
        // the failure.
        bridge.removePendingRequest(request.tag);
        bridge.excuteCallback(info.callbackId, null, toJson(statusCode, message));
    }

    /**
     * For example, (404, "Not Found") gives {"statusCode":404,"msg":"Not Found"}.
     */
    static String toJson(int statusCode, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("statusCode", statusCode);
        json.addProperty("msg", message);
        return json.toString();
    }
}
