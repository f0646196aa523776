package com.pelronor.hybird.md.engine.entity;

/**
 * assets/config.json: the app's ids, its settings and the root page.
 */
public class ConfigInfo {
    public AppInfo appInfo;
    public AppSetting appSetting;
    /**
     * The page the app starts on.
     */
    public String defaultSrc;
}
