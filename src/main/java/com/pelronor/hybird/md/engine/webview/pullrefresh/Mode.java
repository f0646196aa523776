package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * Pull directions of an MDBrowser: NONE, or BOTH (down to refresh, up to load more).
 */
public enum Mode {
    /**
     * NONE is MDBrowser's default. Only BOTH makes it track pulls.
     */
    NONE, BOTH
}
