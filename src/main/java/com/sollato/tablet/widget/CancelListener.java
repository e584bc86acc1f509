/*
 * When the picker dialog is cancelled, for example by the back key, it reports result 0 with a
 * null path, but only if a callback was set.
 */
package com.sollato.tablet.widget;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final FilePickerDialog picker;

    CancelListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (picker.callback != null) {
            picker.callback.onResult(0, null);
        }
    }
}
