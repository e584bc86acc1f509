/*
 * Forwards the row id and control value to DownloadsFragment.pauseDownload only for index 0; any
 * other which, including the negative button constants, does nothing.
 */
package com.sollato.tablet.download;

import android.content.DialogInterface;

/**
 * Pauses the download on button 0 of the pause confirmation.
 */
class PauseConfirmListener implements DialogInterface.OnClickListener {
    final DownloadsFragment fragment;
    final long id;
    final int control;

    PauseConfirmListener(DownloadsFragment fragment, long id, int control) {
        this.fragment = fragment;
        this.id = id;
        this.control = control;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.pauseDownload(id, control);
        }
    }
}
