/*
 * Streams download progress to the page as {percent: n} on the same callback that gets the final
 * answer.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

/**
 * Answers md.download's callback with the progress {percent} while the file comes in.
 */
public class DownloadProgressListener implements AbstractRequest.ProgressListener {
    private final JSBridge bridge;
    private final MDDownload download;

    public DownloadProgressListener(JSBridge bridge, MDDownload download) {
        this.bridge = bridge;
        this.download = download;
    }

    @Override
    public void onProgress(int percent) {
        // callbackId is read on each call, so this relies on DownloadSuccessListener having
        // already set it on the shared download; progress answers never carry an error.
        bridge.excuteCallback(download.callbackId, "{\"percent\":" + percent + "}", null);
    }
}
