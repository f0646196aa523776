/*
 * Carries one HTTP exchange from a worker thread to main-thread callbacks. run() opens the
 * connection through connect(), which puts the values in the query for GET or writes a form or
 * multipart body for POST. It then either posts an error for a non-2xx status or lets the
 * subclass's readResponse build the result. Every callback goes through deliver(), which checks
 * cancelled again on the main thread. The connection field is shared with cancel(), so another
 * thread can disconnect a request while it is in flight.
 */
package com.pelronor.hybird.md.engine.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * A request that RequestQueue runs on a worker thread over HttpURLConnection. Its listeners are
 * called on the main thread, and none at all once it is cancelled.
 */
public abstract class AbstractRequest<T> {

    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    /**
     * statusCode is the HTTP status, or 0 when no answer came (no connection, timeout).
     */
    public interface ErrorListener {
        void onError(int statusCode, String message);
    }

    /**
     * Upload or download progress in percent; called when the percent changes.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    protected final String url;
    protected final RequestParams params;
    private final SuccessListener<T> successListener;
    private final ErrorListener errorListener;
    private final ProgressListener progressListener;
    protected int timeout = 30000;
    protected boolean cache;
    /**
     * volatile because cancel() may run on a different thread from run() and from deliver()'s
     * main-thread check.
     */
    protected volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    /**
     * Starts at -1 so that the first computed percent, even 0, is delivered.
     */
    private int lastPercent = -1;

    protected AbstractRequest(String url, RequestParams params, SuccessListener<T> successListener, ErrorListener errorListener, ProgressListener progressListener) {
        this.url = url;
        // A null params becomes an empty set, so connect() can read values, headers and files
        // without null checks.
        this.params = params == null ? new RequestParams() : params;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.progressListener = progressListener;
    }

    /**
     * Stops the request; no listener is called after this.
     */
    public void cancel() {
        cancelled = true;
        // Copied to a local so the field can't change between the null check and disconnect().
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * Reads the answer of a connection that answered 2xx.
     */
    protected abstract T readResponse(HttpURLConnection c) throws IOException;

    /**
     * Runs the request on the calling (worker) thread and posts the outcome to the main thread;
     * RequestQueue calls it.
     */
    public void run(boolean post) {
        if (cancelled) {
            return;
        }
        try {
            HttpURLConnection c = connect(post);
            int code = c.getResponseCode();
            // Integer division groups statuses by the hundred: 204 / 100 is 2 and passes, while
            // 304 / 100 is 3 and goes to the error listener with the status line's message.
            if (code / 100 != 2) {
                postError(code, c.getResponseMessage());
                return;
            }
            final T result = readResponse(c);
            deliver(new Runnable() {
                @Override
                public void run() {
                    successListener.onSuccess(result);
                }
            });
        } catch (IOException | RuntimeException e) {
            // A cancel that disconnects mid-request can surface as either; a cancelled request posts nothing.
            postError(0, e.toString());
        }
    }

    private HttpURLConnection connect(boolean post) throws IOException {
        String u = url;
        // GET values are appended to the query: "/p" with a=1 becomes "/p?a=1", and "/p?x=2"
        // becomes "/p?x=2&a=1".
        if (!post && !params.values.isEmpty()) {
            u += (u.indexOf('?') < 0 ? "?" : "&") + params.encode();
        }
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        // Stored before anything is sent, so a cancel() during connecting or writing can
        // disconnect it.
        connection = c;
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setUseCaches(cache);
        for (Map.Entry<String, String> header : params.headers.entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        if (post) {
            c.setDoOutput(true);
            if (params.files.isEmpty()) {
                byte[] body = params.encode().getBytes("UTF-8");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Fixed-length streaming sends Content-Length and keeps the connection from
                // buffering the whole body first.
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            } else {
                writeMultipart(c);
            }
        }
        return c;
    }

    private void writeMultipart(HttpURLConnection c) throws IOException {
        String boundary = "----MDBoundary" + System.nanoTime();
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked mode lets files of any size stream out without a Content-Length or a whole-body
        // buffer.
        c.setChunkedStreamingMode(8192);
        // total is the sum of all file sizes, taken before writing, so progress counts only file
        // bytes: files of 100 and 300 bytes give 25 percent once the first is sent.
        long total = 0, done = 0;
        for (List<String> paths : params.files.values()) {
            for (String path : paths) {
                total += new File(path).length();
            }
        }
        OutputStream out = c.getOutputStream();
        // Plain values go first as text parts, then each file as its own part under its key.
        for (Map.Entry<String, String> entry : params.values.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, List<String>> entry : params.files.entrySet()) {
            for (String path : entry.getValue()) {
                File file = new File(path);
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        publishProgress(done, total);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    protected void publishProgress(long done, long total) {
        // Without a listener, or when the size is unknown (getContentLength gives -1), nothing is
        // reported.
        if (progressListener == null || total <= 0) {
            return;
        }
        // Example: 512 of 2048 bytes gives 51200 / 2048 = 25; long arithmetic keeps done * 100
        // from overflowing on large files.
        final int percent = (int) (done * 100 / total);
        // Only a changed percent is posted, so many small reads within one percent post a single
        // task.
        if (percent != lastPercent) {
            lastPercent = percent;
            deliver(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress(percent);
                }
            });
        }
    }

    private void postError(final int code, final String message) {
        deliver(new Runnable() {
            @Override
            public void run() {
                errorListener.onError(code, message);
            }
        });
    }

    /**
     * Each task goes to the main looper and checks cancelled there, so a cancel that comes between
     * posting and running still silences it.
     */
    private void deliver(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    task.run();
                }
            }
        });
    }
}
