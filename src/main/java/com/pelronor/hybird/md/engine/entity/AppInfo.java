package com.pelronor.hybird.md.engine.entity;

/**
 * The appInfo block of config.json.
 */
public class AppInfo {
    /**
     * The field names are the appInfo keys, so a renamed field no longer gets its value.
     */
    public String id;
    public String appName;
    public String version;
    public String useruid;
    public String appuid;
}
