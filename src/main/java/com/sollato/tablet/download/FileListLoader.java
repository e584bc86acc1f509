/*
 * Background loader that lists one folder on external storage into a FileListResult of FileEntry
 * items, with directories first. Each entry gets a name and an icon chosen by the IconResolver.
 * onStartLoading forces a fresh load on every start, and loadInBackground runs loadFileList.
 * loadFileList returns an empty list when the path is empty, storage is not mounted, or the
 * listing fails.
 */
package com.sollato.tablet.download;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.IconResolver;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class FileListLoader extends AsyncTaskLoader<FileListResult> {
    /**
     * Replaced by loadFileList when the requested folder is missing, so later loads list the
     * fallback folder instead.
     */
    private String path;
    private IconResolver iconResolver;

    @Override
    public FileListResult loadInBackground() {
        return loadFileList();
    }

    public FileListLoader(Context context, IconResolver iconResolver, String path) {
        super(context);
        
        Logger.d("filemanagerfragment", "FileListLoader.ctor, path=" + path);
        
        this.path = path;
        this.iconResolver = iconResolver;
    }

    public FileListResult loadFileList() {
        Logger.d("filemanagerfragment", "FileListLoader.loadInBackground");
        
        FileListResult result = new FileListResult();
        result.path = path;
        result.files = new ArrayList<FileEntry>();
        // The result keeps the given path, so an empty path yields an empty list carrying that
        // same path.
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.w("filemanagerfragment", "sdcard is not available");
            return result;
        }

        File dir = new File(path);
        // fall back to the external storage root if the folder is gone
        if (!dir.exists() || !dir.isDirectory()) {
            Logger.w("filemanagerfragment", "cannot locate file path=" + path);
            // Example: a deleted folder such as /sdcard/Old makes the result report the storage
            // root's absolute path instead.
            dir = Environment.getExternalStorageDirectory();
            path = dir.getAbsolutePath();
            result.path = path;
        }

        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be read, and the result list then stays
        // empty.
        if (files == null) {
            Logger.w("filemanagerfragment", "list file failed");
            return result;
        }

        // Arrays.asList is backed by the array, so the sort reorders that array in place.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileComparator(this));

        for (File file : fileList) {
            FileEntry fi = new FileEntry();
            if (file.isDirectory()) {
                fi.isFile = false;
                fi.name = file.getName();
                fi.icon = iconResolver.getDirectoryIcon();
            } else {
                fi.isFile = true;
                fi.name = file.getName();
                // File icons come from the MIME type guessed from the name's extension.
                String mimeType = MimeTypeUtils.getMimeTypeFromExtension(BrowserUtils.getFileExtension(fi.name));
                fi.icon = iconResolver.getIconForMimeType(mimeType);
            }
            result.files.add(fi);
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        Logger.d("filemanagerfragment", "FileListLoader.onStartLoading");
        
        super.onStartLoading();
        forceLoad();
    }

}
