/*
 * When the rename dialog appears, asks the input method to show the soft keyboard for the rename
 * field, then gives that field focus.
 */
package com.sollato.tablet.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens the soft keyboard on the rename field when the dialog shows.
 */
class RenameShowListener implements DialogInterface.OnShowListener {
    final DownloadsFragment fragment;
    final EditText edit;

    RenameShowListener(DownloadsFragment fragment, EditText edit) {
        this.fragment = fragment;
        this.edit = edit;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The fragment is kept only to reach downloadPage for this service lookup, so downloadPage
        // must be non-null once the dialog shows.
        InputMethodManager imm = (InputMethodManager) fragment.downloadPage.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        edit.requestFocus();
    }
}
