/*
 * Closes the new-folder dialog without creating anything; the picker stays open in the same
 * folder.
 */
package com.sollato.tablet.widget;

import android.view.View;

class NewFolderCancelListener implements View.OnClickListener {
    final FilePickerDialog picker;

    NewFolderCancelListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (PopupDialog.isDialogShowing(picker.newFolderDialog)) {
            picker.newFolderDialog.dismiss();
        }
    }
}
