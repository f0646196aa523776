package com.pelronor.hybird.md.engine.entity;

/**
 * The system title bar of a window opened with hasSysTitleBar. Heights are in dp; colours are CSS
 * colours; images are page paths.
 */
public class TitleBar {
    public String title;
    public String textColor;
    public String background;
    /**
     * Both heights stay in dp here; nothing in this class converts them to pixels.
     */
    public int height;
    public int statusBarHeight;
    public String leftText;
    public String leftImage;
    public String rightText;
    public String rightImage;
}
