/*
 * Delivers a completed md.ajax body to the page, first checking that it parses as JSON when
 * dataType is "json".
 */
package com.pelronor.hybird.md.engine.bridge;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

/**
 * Answers md.ajax with the body, parsed when the page asked for dataType "json".
 */
public class AjaxSuccessListener implements AbstractRequest.SuccessListener<String> {
    private final JSBridge bridge;
    private final MDRequest request;
    private final CallbackInfo info;

    public AjaxSuccessListener(JSBridge bridge, MDRequest request, CallbackInfo info) {
        this.bridge = bridge;
        this.request = request;
        this.info = info;
    }

    @Override
    public void onSuccess(String body) {
        // Clears the pending entry by tag whether or not the body turns out to be valid.
        bridge.removePendingRequest(request.tag);
        if ("json".equals(request.dataType)) {
            try {
                // Parsing and writing it out again normalises the text, so a body of { "a" : 1 }
                // goes out as {"a":1}; a body that fails to parse goes out as an error with
                // statusCode 200, since the HTTP call itself worked.
                body = JsonParser.parseString(body).toString();
            } catch (JsonParseException e) {
                bridge.excuteCallback(info.callbackId, null, AjaxErrorListener.toJson(200, "not JSON: " + e.getMessage()));
                return;
            }
        }
        // With any other dataType, or none, the body passes through unchanged.
        bridge.excuteCallback(info.callbackId, body, null);
    }
}
