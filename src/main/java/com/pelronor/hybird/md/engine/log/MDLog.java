package com.pelronor.hybird.md.engine.log;

/**
 * Whether the engine prints its logs. MDMainActivity turns it on for debug configs.
 */
public class MDLog {
    /**
     * Off until turned on, so by default the engine prints nothing.
     */
    public static boolean enabled = false;
}
