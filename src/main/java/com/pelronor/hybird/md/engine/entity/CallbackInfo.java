package com.pelronor.hybird.md.engine.entity;

/**
 * A page callback: its id, and the data or error it is answered with. name is the frame group or
 * event it belongs to.
 */
public class CallbackInfo {
    public String callbackId;
    /**
     * Answers in this code fill either data or error and leave the other null.
     */
    public String data;
    public String error;
    public String name;
}
