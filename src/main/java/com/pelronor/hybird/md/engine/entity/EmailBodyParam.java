package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of md.mail; attachments are fs:// paths. Fields a page leaves out keep these defaults.
 */
public class EmailBodyParam {
    /**
     * Both lists start empty rather than null, so a page that leaves them out sends no recipients
     * and no attachments.
     */
    public List<String> recipients = new ArrayList<String>();
    public String subject;
    public String body;
    public List<String> attachments = new ArrayList<String>();
}
