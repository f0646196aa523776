package com.devsync.client.core.html.sync;

/**
 * Stand-in for the devsync client, which syncs a debug build's pages from a developer's machine.
 * No such machine exists here, so nothing is ever synced.
 */
public class HtmlSync {

    public static boolean isSynced() {
        return false;
    }
}
