package com.pelronor.hybird.md.engine.entity;

/**
 * What a page sends to md.download.
 */
public class MDDownload {
    /**
     * Also the key the pending download is kept and removed under.
     */
    public String url;
    /**
     * Where the file goes; an fs:// path is under the app's files folder.
     */
    public String savePath;
    /**
     * The page's callback, set by DownloadSuccessListener so that the progress listener answers
     * it too. Never read from the page's JSON.
     */
    public transient String callbackId;
}
