/*
 * Selects the base name in the file name field when it gains focus, so typing replaces the name
 * but keeps the extension; empty or blank text is left as it is.
 */
package com.sollato.tablet.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class FileNameFocusListener implements View.OnFocusChangeListener {
    final FileManagerFragment fragment;
    FileNameFocusListener(FileManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == null || !(view instanceof EditText)) return;
        if (hasFocus) {
            EditText edittext = (EditText)view;
            if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
                return;
            }
            String s = edittext.getText().toString();
            // The selection ends at the last dot, so "a.tar.gz" selects "a.tar"; with no dot, as
            // in "notes", the whole text is selected.
            int pos = s.lastIndexOf('.');
            pos = pos == -1 ? s.length() : pos;
            edittext.setSelected(true);
            edittext.setSelection(0, pos);

        }
    }
}
