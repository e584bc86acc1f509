/*
 * Turns the delete confirmation answer into a background delete: it reads the entry at the stored
 * list position from the fragment's adapter and passes a FileOperation for the adapter's current
 * folder to runOperation.
 */
package com.sollato.tablet.download;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileManagerFragment fragment;
    final int position;
    DeleteConfirmListener(FileManagerFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens unless the dialog reports which as 0.
        if (which == 0) {
            // The adapter is cleared in onDestroyView, so an answer that arrives after the view is
            // gone does nothing.
            if (fragment.fileAdapter == null) return;
            FileEntry fe = (FileEntry)fragment.fileAdapter.getItem(position);
            FileOperation operation = new FileOperation();
            // 3: delete
            operation.type = 3;
            operation.currentPath = fragment.fileAdapter.getCurrentPath();
            operation.sourceName = fe.name;
            fragment.runOperation(operation);
        }
    }
}
