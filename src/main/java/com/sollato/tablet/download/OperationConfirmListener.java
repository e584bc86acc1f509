/*
 * Runs a FileOperation prepared before the confirmation dialog when that dialog reports which as
 * 0; any other answer does nothing.
 */
package com.sollato.tablet.download;

import android.content.DialogInterface;

class OperationConfirmListener implements DialogInterface.OnClickListener {
    final FileManagerFragment fragment;
    final FileOperation operation;
    OperationConfirmListener(FileManagerFragment fragment, FileOperation operation) {
        this.fragment = fragment;
        this.operation = operation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.runOperation(operation);
        }
    }
}
