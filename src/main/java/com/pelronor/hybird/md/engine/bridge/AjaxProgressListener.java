package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.AbstractRequest;

/**
 * Answers md.ajax's callback with the upload progress {progress: percent}, when the page asked
 * for it with report: true.
 */
public class AjaxProgressListener implements AbstractRequest.ProgressListener {
    private final JSBridge bridge;
    private final MDRequest request;
    private final CallbackInfo info;

    public AjaxProgressListener(JSBridge bridge, MDRequest request, CallbackInfo info) {
        this.bridge = bridge;
        this.request = request;
        this.info = info;
    }

    @Override
    public void onProgress(int percent) {
        // Without report, the callback hears only the final answer and none of the percents.
        if (request.report) {
            // For example, 42 gives {"progress":42}.
            bridge.excuteCallback(info.callbackId, "{\"progress\":" + percent + "}", null);
        }
    }
}
