package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * Options of md.sms: silent sends the text at once instead of opening the SMS app.
 */
public class SmsParam {
    /**
     * The phone numbers the text goes to.
     */
    public List<String> numbers;
    public String text;
    public boolean silent;
}
