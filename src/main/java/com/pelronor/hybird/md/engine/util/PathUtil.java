package com.pelronor.hybird.md.engine.util;

import java.net.URI;
import java.util.regex.Pattern;

/**
 * Page URL and fs:// path helpers.
 */
public class PathUtil {
    public static final String LOCAL_URL_PREFIX = "file:///android_asset/";
    public static final String FS_SCHEME = "fs://";

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    /**
     * A URL with a scheme stays as it is. A relative one resolves against baseUrl, or against the
     * bundled pages when there is no base.
     */
    public static String resolveUrl(String url, String baseUrl) {
        if (MDTextUtil.isEmpty(url) || SCHEME.matcher(url).find()) {
            return url;
        }
        String base = MDTextUtil.isEmpty(baseUrl) ? LOCAL_URL_PREFIX : baseUrl;
        String resolved = URI.create(base).resolve(url).toString();
        // URI drops the empty authority of file:///, which WebView needs.
        if (resolved.startsWith("file:/") && !resolved.startsWith("file:///")) {
            resolved = "file:///" + resolved.substring("file:/".length());
        }
        return resolved;
    }

    /**
     * fs://a/b.png becomes /a/b.png; other paths stay as they are.
     */
    public static String stripScheme(String path) {
        if (path != null && path.startsWith(FS_SCHEME)) {
            return "/" + path.substring(FS_SCHEME.length());
        }
        return path;
    }
}
