/*
 * When the file-name field gains focus, selects the name up to its last dot, so typing replaces
 * the name but keeps the extension; empty text is left alone.
 */
package com.sollato.tablet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class SelectAllOnFocusListener implements View.OnFocusChangeListener {
    final BackupFragment fragment;

    SelectAllOnFocusListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null && v instanceof EditText && hasFocus) {

            // select all before the last '.', or select all
            EditText fileNameEt = (EditText) v;
            String str = fileNameEt.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                // For example "backup.html" has its last dot at index 6 and selects 0 to 6, while
                // "notes" has no dot and selects all 5 characters.
                int pos = str.lastIndexOf('.');
                if (-1 == pos) {
                    pos = str.length();
                }

                fileNameEt.setSelected(true);
                fileNameEt.setSelection(0, pos);
            }
        }
    }
}
