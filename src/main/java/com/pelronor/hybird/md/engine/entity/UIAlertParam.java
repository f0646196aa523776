package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * Options of md.alert and md.confirm.
 */
public class UIAlertParam {
    /**
     * Shown as the dialog's title, with msg as its message.
     */
    public String title;
    public String msg;
    /** Button titles; the callback answers the index of the pressed one. */
    public List<String> buttons;
}
