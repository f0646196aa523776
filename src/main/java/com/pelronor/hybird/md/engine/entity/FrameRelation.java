package com.pelronor.hybird.md.engine.entity;

/**
 * Places a new frame just "above" or "below" the frame called name in drawing order.
 */
public class FrameRelation {
    /**
     * The frame that already exists and that the new frame is placed against.
     */
    public String name;
    public String type;
}
