package com.sollato.tablet.download;

import android.view.View;

/**
 * Toggles "delete the files too" in the clear dialog, from the box or its row.
 */
class CheckClickListener implements View.OnClickListener {
    final DownloadsFragment fragment;

    CheckClickListener(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.deleteWithFile = !fragment.deleteWithFile;
        fragment.updateCheckIcon(v, fragment.deleteWithFile);
    }
}
