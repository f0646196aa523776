package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * Options of md.prompt.
 */
public class UIPromptParam {
    public String title;
    public String msg;
    /** The input's default text. */
    public String text;
    /**
     * Only the first three are shown; null or empty gives OK and Cancel.
     */
    public List<String> buttons;
}
