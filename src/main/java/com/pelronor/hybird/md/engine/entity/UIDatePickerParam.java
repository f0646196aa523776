package com.pelronor.hybird.md.engine.entity;

/**
 * Options of md.openPicker.
 */
public class UIDatePickerParam {
    /** "date" (the default) or "time". */
    public String type;
    /** The start value, "yyyy-MM-dd" for a date or "HH:mm" for a time; now when empty. */
    public String value;
}
