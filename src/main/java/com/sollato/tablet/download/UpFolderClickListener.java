/*
 * Click handler that moves the file manager up one folder.
 */
package com.sollato.tablet.download;

import android.view.View;

import com.sollato.tablet.util.Logger;

class UpFolderClickListener implements View.OnClickListener {
    final FileManagerFragment fragment;
    UpFolderClickListener(FileManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.d("filemanagerfragment", "up folder");
        if(fragment.getLoaderManager().hasRunningLoaders() || 
                fragment.fileAdapter == null) {
            // loading in progress or no adapter yet, skip
            return;
        }
        
        String curPath = fragment.fileAdapter.getCurrentPath();
        String newPath = fragment.getParentPath(curPath);
        // The parent is pushed onto the fragment's path history before loading. Clicks made while
        // loading, or before an adapter exists, return earlier and do nothing.
        fragment.pathHistory.push(newPath);
        fragment.loadFolder(newPath);
    }
}
