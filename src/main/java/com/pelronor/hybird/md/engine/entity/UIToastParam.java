package com.pelronor.hybird.md.engine.entity;

/**
 * Options of md.toast.
 */
public class UIToastParam {
    /**
     * The text shown; a duration of 0 gives the short toast.
     */
    public String msg;
    /** Milliseconds; more than 2000 shows the long toast. */
    public int duration;
}
