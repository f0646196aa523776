package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * Options of md.actionSheet. The cancel button's index is the number of buttons.
 */
public class UIActionSheetParam {
    public String title;
    /**
     * Null or empty uses the platform's Cancel text.
     */
    public String cancelTitle;
    /**
     * Item titles; a pressed item's index is its position in this list.
     */
    public List<String> buttons;
}
