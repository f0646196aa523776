package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.util.Constants;

/**
 * What a page sends to md.ajax.
 */
public class MDRequest {
    public String url;
    /**
     * "get" or "post"; a request without one is a GET.
     */
    public String method = Constants.HTTP_GET;
    /**
     * {values: {field: value}, files: {field: path or [paths]}}.
     */
    public JsonObject data;
    /**
     * Null when the page sends no headers.
     */
    public JsonObject headers;
    /**
     * False unless the page asks for it.
     */
    public boolean cache;
    /**
     * Seconds.
     */
    public int timeout;
    /**
     * The name md.cancelAjax cancels it by.
     */
    public String tag;
    /**
     * "json" answers the body parsed; anything else as text.
     */
    public String dataType;
    /**
     * When true, the callback also gets the upload progress as {progress: percent}.
     */
    public boolean report;
}
