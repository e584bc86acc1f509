/*
 * Calls refreshAlertDialog and changes neither the file nor the row, unlike RenameConfirmListener,
 * which runs the same call before renaming.
 */
package com.sollato.tablet.download;

import android.view.View;

/**
 * Closes the rename dialog without renaming.
 */
class RenameCancelListener implements View.OnClickListener {
    final DownloadsFragment fragment;

    RenameCancelListener(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.downloadPage.refreshAlertDialog();
    }
}
