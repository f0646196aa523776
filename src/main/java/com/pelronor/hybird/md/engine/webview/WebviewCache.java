/*
 * Keeps MDWebview objects in a static two-level map, by parent tag and then by page name, so a
 * page can be fetched again later; remove drops every page under one parent tag at once.
 */
package com.pelronor.hybird.md.engine.webview;

import java.util.HashMap;

/**
 * Webviews kept for reuse, by the tag of the window that opened them and by page name.
 */
public class WebviewCache {
    private static final HashMap<String, HashMap<String, MDWebview>> cache = new HashMap<String, HashMap<String, MDWebview>>();

    public static MDWebview get(String parentTag, String name) {
        // A parent tag that was never put gives null here rather than failing.
        HashMap<String, MDWebview> webviews = cache.get(parentTag);
        return webviews == null ? null : webviews.get(name);
    }

    public static void put(String parentTag, String name, MDWebview webview) {
        HashMap<String, MDWebview> webviews = cache.get(parentTag);
        if (webviews == null) {
            webviews = new HashMap<String, MDWebview>();
            cache.put(parentTag, webviews);
        }
        webviews.put(name, webview);
    }

    public static void remove(String parentTag) {
        cache.remove(parentTag);
    }
}
