/*
 * Reports a failed md.download to the page by adding statusCode and msg to the JSON object handed
 * in and sending that object as the error.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers md.download with the error {statusCode, msg}.
 */
public class DownloadErrorListener implements AbstractRequest.ErrorListener {
    private final JSBridge bridge;
    private final MDDownload download;
    private final JSONObject json;
    private final CallbackInfo info;

    public DownloadErrorListener(JSBridge bridge, MDDownload download, JSONObject json, CallbackInfo info) {
        this.bridge = bridge;
        this.download = download;
        this.json = json;
        this.info = info;
    }

    @Override
    public void onError(int statusCode, String message) {
        // The pending entry is keyed by the download URL, not by a tag.
        bridge.removePendingRequest(download.url);
        // Fields already in json are kept; statusCode and msg overwrite any of the same name. With
        // literal keys these puts don't throw here.
        try {
            json.put("statusCode", statusCode);
            json.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.excuteCallback(info.callbackId, null, json.toString());
    }
}
