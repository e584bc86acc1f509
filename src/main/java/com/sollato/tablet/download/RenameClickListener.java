/*
 * Checks the name typed into the file name dialog, then starts a create-folder or rename
 * operation. On an error the message is set on the field and the dialog stays open.
 * refreshAlertDialog is called only for an unchanged name or once every check passes.
 */
package com.sollato.tablet.download;

import android.view.View;
import android.widget.EditText;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;

class RenameClickListener implements View.OnClickListener {
    final FileManagerFragment fragment;
    final EditText editText;
    final boolean isNewFile;
    final String originalName;
    final boolean checkConflict;

    RenameClickListener(FileManagerFragment fragment, EditText editText,
            boolean isNewFile, String originalName, boolean checkConflict) {
        this.fragment = fragment;
        this.editText = editText;
        this.isNewFile = isNewFile;
        this.originalName = originalName;
        this.checkConflict = checkConflict;
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed, so " x " and "x" count as the same name.
        String newName = editText.getText().toString().trim();
        if (!BrowserUtils.isValidFileName(newName)) {
            editText.setError(fragment.activity.getString(R.string.rename_invalid_name));
            return;
        }

        // Renaming to the same name only refreshes the dialog.
        if (!isNewFile && originalName.equals(newName)) {
            Logger.debug("filemanagerfragment", "file name is not changed");
            fragment.activity.refreshAlertDialog();
            return;
        }

        // A name already in the current listing keeps the dialog open with a conflict error.
        if (fragment.fileAdapter != null) {
            boolean conflict = fragment.fileAdapter.containsName(newName);
            if (conflict) {
                editText.setError(fragment.activity.getString(R.string.delete_dialog_message_conflict));
                return;
            }
        }

        fragment.activity.refreshAlertDialog();

        FileOperation operation = new FileOperation();
        operation.currentPath = fragment.fileAdapter.getCurrentPath();
        operation.targetName = newName;
        if (isNewFile) {
            // 1: create folder
            operation.type = 1;
            operation.sourceName = null;
            fragment.runOperation(operation);
        } else {
            // 2: rename
            operation.type = 2;
            operation.sourceName = originalName;
            // A rename that changes the extension, such as song.mp3 to song.txt, needs a second
            // confirmation when checkConflict is set, which showRenameDialog does for files;
            // otherwise the rename runs at once.
            if (checkConflict && BrowserUtils.isDifferentExtension(
                    originalName, newName)) {
                DialogParams p = fragment.buildOperationDialog(operation);
                fragment.showDialog(p);
            } else {
                fragment.runOperation(operation);
            }
        }

    }
}
