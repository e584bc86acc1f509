/*
 * When the new-folder dialog appears, it opens the soft keyboard for the name input and gives that
 * input focus. It does nothing if the context or input is missing.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardListener implements DialogInterface.OnShowListener {
    final FilePickerDialog picker;

    ShowKeyboardListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (picker.context != null && picker.nameInput != null) {
            InputMethodManager imm = (InputMethodManager) picker.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(picker.nameInput, 0);
            picker.nameInput.requestFocus();
        }
    }
}
