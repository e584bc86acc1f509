/*
 * When the file name dialog appears, asks the input method to show the soft keyboard for the edit
 * field and then gives the field focus. That focus lets FileNameFocusListener select the base
 * name.
 */
package com.sollato.tablet.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardListener implements DialogInterface.OnShowListener {
    final FileManagerFragment fragment;
    final EditText editText;
    ShowKeyboardListener(FileManagerFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        final InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(
               Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        editText.requestFocus();
    }
}
