/*
 * Drops the fragment's reference to its file picker when it is dismissed, leaving pathDialog null
 * until the chooser is shown again.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class PathDialogDismissListener implements DialogInterface.OnDismissListener {
    final RestoreFragment fragment;

    PathDialogDismissListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.pathDialog = null;
    }
}
