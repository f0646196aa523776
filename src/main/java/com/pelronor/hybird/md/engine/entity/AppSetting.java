/*
 * Plain settings holder whose public fields are set and read directly, with no logic of its own.
 * Only statusBarAppearance and autoLaunch start as true; every other field starts false, zero or
 * null.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonArray;

public class AppSetting {

    public boolean debugMode;
    public String appOrientation;
    public boolean statusBarAppearance = true;
    public boolean showProgress;
    public String appBackground;
    public String frameBackground;
    public String windowBackground;
    public boolean autoLaunch = true;
    public String titleBarBackground;
    public String leftImage;
    public JsonArray whitelist;

    public String urlScheme;
    public String querySchemes;
    public int statusBarHeight;
    public int titleBarHeight;
}
