package com.pelronor.hybird.md.engine.entity;

/**
 * The loading indicator of a page: type is Constants.CIRCLE_TYPE or PROGRESSBAR_TYPE.
 */
public class MDProgress {
    /**
     * Null when the page gives no type.
     */
    public String type;
}
