package com.pelronor.hybird.md.engine.net.request;

import com.pelronor.hybird.md.engine.net.AbstractRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URL (GET) into a file; the answer is the file. A failed or cancelled download
 * leaves no partial file.
 */
public class FileDownloadRequest extends AbstractRequest<File> {
    private final File file;

    public FileDownloadRequest(String url, File file, SuccessListener<File> successListener, ErrorListener errorListener, ProgressListener progressListener) {
        super(url, null, successListener, errorListener, progressListener);
        this.file = file;
    }

    /**
     * Stops the download and deletes what was saved so far.
     */
    public void cancelDownload() {
        cancel();
        // Also covers a download that has already finished, which readResponse will not delete
        // again.
        file.delete();
    }

    @Override
    protected File readResponse(HttpURLConnection c) throws IOException {
        // -1 when the server sends no length; then no progress is posted.
        long total = c.getContentLength(), done = 0;
        InputStream in = c.getInputStream();
        // Replaces any file already at that path.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Checking cancelled ends the loop between reads, not only when the connection drops.
            while (!cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                publishProgress(done, total);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
        // A cancelled download is deleted; deliver drops its success anyway.
        if (cancelled) {
            file.delete();
        }
        return file;
    }
}
