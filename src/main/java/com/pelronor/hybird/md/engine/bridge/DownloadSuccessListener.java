/*
 * Sends the page the saved file's path once md.download finishes. The constructor also stores the
 * page's callback id on the MDDownload. That is how DownloadProgressListener, which holds only the
 * download, reaches the same callback, so this listener has to be built before progress starts
 * coming in.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Answers md.download, once the file is saved, with {percent: 100, savePath: the file's path}.
 */
public class DownloadSuccessListener implements AbstractRequest.SuccessListener<File> {
    private final JSBridge bridge;
    private final MDDownload download;
    private final JSONObject json;
    private final File saveFile;
    private final CallbackInfo info;

    public DownloadSuccessListener(JSBridge bridge, MDDownload download, JSONObject json, File saveFile, CallbackInfo info) {
        this.bridge = bridge;
        this.download = download;
        this.json = json;
        this.saveFile = saveFile;
        this.info = info;
        // The progress listener only gets the download: it answers the same callback.
        download.callbackId = info.callbackId;
    }

    @Override
    public void onSuccess(File file) {
        // Cleared by URL, as in DownloadErrorListener.
        bridge.removePendingRequest(download.url);
        try {
            json.put("percent", 100);
            // The path is the one chosen up front, not the file handed to onSuccess, which this
            // method does not read.
            json.put("savePath", saveFile.getAbsolutePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.excuteCallback(info.callbackId, json.toString(), null);
    }
}
