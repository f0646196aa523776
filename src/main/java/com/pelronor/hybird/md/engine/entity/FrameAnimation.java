package com.pelronor.hybird.md.engine.entity;

/**
 * md.doFrameAnimation's options for the frame called name: duration and delay in ms, curve one of
 * Constants' easing names, and the alpha, move (dp) and scale that the frame ends at.
 */
public class FrameAnimation {
    public String name;
    /**
     * 300 ms unless the page gives a duration; delay defaults to 0.
     */
    public int duration = 300;
    public int delay;
    public String curve;
    /**
     * A frame left without these values ends fully opaque, not moved and at normal size.
     */
    public float alpha = 1;
    public float translationX;
    public float translationY;
    public float scaleX = 1;
    public float scaleY = 1;
}
