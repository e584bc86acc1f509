package com.sollato.tablet.draggable;

import android.view.View;

/**
 * Click on the folder title: the host closes the folder and opens its rename editor.
 */
class FolderRootClickListener implements View.OnClickListener {
    final SpeedialFolderRoot root;

    FolderRootClickListener(SpeedialFolderRoot root) {
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        if (root.folderListener != null) {
            root.folderListener.editFolder();
        }
    }
}
