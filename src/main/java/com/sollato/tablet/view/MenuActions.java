package com.sollato.tablet.view;

/**
 * Receives the text of an AddSdEditText after each change; null when the text is null.
 */
public interface MenuActions {
    void onEditTextChanged(String text);
}
