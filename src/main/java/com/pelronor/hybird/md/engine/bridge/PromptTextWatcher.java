/*
 * Mirrors the prompt field's text into a StringBuffer that it shares with PromptClickListener.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the prompt's text in the buffer that PromptClickListener answers.
 */
public class PromptTextWatcher implements TextWatcher {
    private final StringBuffer text;

    public PromptTextWatcher(JSBridge bridge, StringBuffer text) {
        this.text = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing and then appending replaces the buffer whole on each edit, so it holds the
        // field's full current text.
        text.setLength(0);
        text.append(s);
    }
}
