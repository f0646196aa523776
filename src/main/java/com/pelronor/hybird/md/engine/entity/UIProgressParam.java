/*
 * A plain holder for a page's progress options: the shown text and a modal flag.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * Options of md.showProgress.
 */
public class UIProgressParam {
    public String content;
    public boolean modal;
}
