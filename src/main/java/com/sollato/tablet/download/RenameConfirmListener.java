/*
 * Checks the trimmed name first, then renames the file and only afterwards updates the row, so
 * _data never names a file this rename failed to create. The dialog closes before the rename, so a
 * failure shows as a toast, not as a field error.
 */
package com.sollato.tablet.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.io.File;

/**
 * Rename button: renames the downloaded file within its folder and points the row's _data and
 * title at the new name. An invalid (e.g. empty) or taken name keeps the dialog open with an
 * error; an unchanged one just closes it.
 */
class RenameConfirmListener implements View.OnClickListener {
    final DownloadsFragment fragment;
    final EditText edit;
    final String srcFileName;
    final String fileDir;
    final long id;

    RenameConfirmListener(DownloadsFragment fragment, EditText edit, String srcFileName,
            String fileDir, long id) {
        this.fragment = fragment;
        this.edit = edit;
        this.srcFileName = srcFileName;
        this.fileDir = fileDir;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        DownloadPage page = fragment.downloadPage;
        // Trimmed first, so a name with only surrounding spaces added counts as unchanged.
        String newName = edit.getText().toString().trim();
        if (!BrowserUtils.isValidFileName(newName)) {
            edit.setError(page.getString(R.string.rename_invalid_name));
            return;
        }
        // The comparison is exact and case-sensitive; A.txt against a.txt goes on to the exists
        // check.
        if (newName.equals(srcFileName)) {
            page.refreshAlertDialog();
            return;
        }
        File target = new File(fileDir, newName);
        if (target.exists()) {
            edit.setError(page.getString(R.string.delete_dialog_message_conflict));
            return;
        }
        page.refreshAlertDialog();

        // When renameTo returns false the row is not touched.
        if (!new File(fileDir, srcFileName).renameTo(target)) {
            Logger.w("downloadfragment", "rename failed, " + srcFileName + " -> " + newName);
            page.showToast(R.string.file_operation_fail);
            return;
        }
        ContentValues values = new ContentValues();
        // Stores the absolute path, so _data stays absolute even when fileDir is relative.
        values.put("_data", target.getAbsolutePath());
        values.put("title", newName);
        page.getContentResolver().update(
                ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), values, null, null);
    }
}
