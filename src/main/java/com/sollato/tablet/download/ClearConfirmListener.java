package com.sollato.tablet.download;

import android.content.DialogInterface;

/**
 * Button 0 of a clear dialog removes the downloads the fragment has selected.
 */
class ClearConfirmListener implements DialogInterface.OnClickListener {
    final DownloadsFragment fragment;

    ClearConfirmListener(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.doClearDownloads();
        }
    }
}
