/*
 * Passes the download's id and status, unchanged, to the fragment's doRetryDownload when the
 * dialog reports choice 0; any other choice does nothing.
 */
package com.sollato.tablet.download;

import android.content.DialogInterface;

/**
 * Queues the failed download again on button 0 of the retry dialog.
 */
class RetryConfirmListener implements DialogInterface.OnClickListener {
    final DownloadsFragment fragment;
    final long id;
    final int status;

    RetryConfirmListener(DownloadsFragment fragment, long id, int status) {
        this.fragment = fragment;
        this.id = id;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 0 is the first entry of a list dialog, since the standard button constants are negative.
        if (which == 0) {
            fragment.doRetryDownload(id, status);
        }
    }
}
