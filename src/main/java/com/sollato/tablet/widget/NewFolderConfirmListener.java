/*
 * Tries to create the folder named in the input. The dialog is dismissed only when
 * createFolderFromInput returns true, so validation errors stay visible.
 */
package com.sollato.tablet.widget;

import android.view.View;

class NewFolderConfirmListener implements View.OnClickListener {
    final FilePickerDialog picker;

    NewFolderConfirmListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (picker.createFolderFromInput()) {
            if (PopupDialog.isDialogShowing(picker.newFolderDialog)) {
                picker.newFolderDialog.dismiss();
            }
        }
    }
}
