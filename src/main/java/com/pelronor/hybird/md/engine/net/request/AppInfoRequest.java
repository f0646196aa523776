/*
 * Builds and sends the launch report. buildParams makes the form values, setParams stores them,
 * and execute queues a POST. The text answer or the error comes back on the main thread to this
 * object's own listener methods. setParams must come before execute; without it the request gets
 * null params, which AbstractRequest replaces with an empty set.
 */
package com.pelronor.hybird.md.engine.net.request;

import android.app.Activity;

import com.pelronor.hybird.md.engine.log.LogConfig;
import com.pelronor.hybird.md.engine.net.AbstractRequest;
import com.pelronor.hybird.md.engine.net.RequestParams;
import com.pelronor.hybird.md.engine.util.Constants;

/**
 * The launch report of a release build: POSTs the app's ids to Constants.UMS_STATS_URL in the
 * background. A failure is only logged.
 */
public class AppInfoRequest implements AbstractRequest.SuccessListener<String>, AbstractRequest.ErrorListener {
    private final Activity activity;
    private RequestParams params;

    public AppInfoRequest(Activity activity) {
        this.activity = activity;
    }

    public RequestParams buildParams(String useruid, String appuid) {
        RequestParams rp = new RequestParams();
        rp.put("useruid", useruid);
        rp.put("appuid", appuid);
        rp.put("platform", Constants.PLATFORM_NAME);
        rp.put("engineVersion", Constants.APP_VERSION);
        return rp;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void execute() {
        RequestQueue.getInstance(activity).addPost(new HttpRequest(Constants.UMS_STATS_URL, params, this, this));
    }

    @Override
    public void onSuccess(String result) {
        LogConfig.log("launch report sent: " + result);
    }

    @Override
    public void onError(int statusCode, String message) {
        LogConfig.log("launch report failed: " + statusCode + " " + message);
    }
}
