/*
 * Broadcast receiver that reloads the file manager's folder when a media event arrives, unless a
 * loader is already running.
 */
package com.sollato.tablet.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.Logger;

class MediaMountedReceiver extends BroadcastReceiver {
    final FileManagerFragment fragment;
    MediaMountedReceiver(FileManagerFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("filemanagerfragment", "MediaMountedReceiver, intent=" + intent);
        if(fragment.getLoaderManager().hasRunningLoaders()) {
            Logger.w("filemanagerfragment", "receive media mount msg while loader is running, skip");
            return;
        }
        // Prefers the folder currently shown. Before an adapter exists it uses the download
        // directory from settings, and the loader falls back to the storage root if that folder is
        // gone.
        String path = null;
        if (fragment.fileAdapter != null) {
            path = fragment.fileAdapter.getCurrentPath();
        } else {
            path = BrowserSettings.getInstance().getDownloadDir();
        }

        fragment.loadFolder(path);
    }
}
