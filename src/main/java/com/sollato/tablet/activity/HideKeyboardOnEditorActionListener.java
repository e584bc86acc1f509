/*
 * On any editor action from the file-name field, hides the soft keyboard using that field's window
 * token and clears its focus; returning true marks the action as consumed, so no default handling
 * follows.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class HideKeyboardOnEditorActionListener implements TextView.OnEditorActionListener {
    final BackupFragment fragment;

    HideKeyboardOnEditorActionListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) fragment.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.mFileNameInput.getWindowToken(), 0);
        fragment.mFileNameInput.clearFocus();
        return true;
    }
}
