/*
 * Reads a 2xx answer fully into memory and decodes it as UTF-8 text for the success listener; the
 * four-argument constructor passes no progress listener. setCache and setTimeout change the fields
 * that connect() reads, so they must be called before the request is queued.
 */
package com.pelronor.hybird.md.engine.net.request;

import com.pelronor.hybird.md.engine.net.AbstractRequest;
import com.pelronor.hybird.md.engine.net.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A request whose answer is the body as text.
 */
public class HttpRequest extends AbstractRequest<String> {

    public HttpRequest(String url, RequestParams params, SuccessListener<String> successListener, ErrorListener errorListener) {
        this(url, params, successListener, errorListener, null);
    }

    /**
     * progressListener follows the upload of the files in params.
     */
    public HttpRequest(String url, RequestParams params, SuccessListener<String> successListener, ErrorListener errorListener, ProgressListener progressListener) {
        super(url, params, successListener, errorListener, progressListener);
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setTimeout(int millis) {
        this.timeout = millis;
    }

    @Override
    protected String readResponse(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding only after the whole body is read keeps a multi-byte UTF-8 character intact
        // when it is split across two reads.
        return body.toString("UTF-8");
    }
}
