package com.pelronor.hybird.md.engine.entity;

/**
 * Position and size of a frame or frame group, in dp. A zero width or height fills the window; a
 * zero top or left margin falls back to y or x.
 */
public class Rect {
    public int x;
    public int y;
    /**
     * Width and height the page leaves out stay 0, and so fill the window.
     */
    public int w;
    public int h;
    public int marginTop;
    public int marginLeft;
    public int marginBottom;
    public int marginRight;
}
