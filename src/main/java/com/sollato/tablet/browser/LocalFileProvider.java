/*
 * Serves local files to web views through content URIs by opening the URI's path for reading.
 * openFile resolves both the requested path and the app's data directory to canonical form, then
 * refuses the data directory itself and anything under it. getType guesses the MIME type from the
 * URL's extension; query, insert, delete and update change nothing.
 */
package com.sollato.tablet.browser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.sollato.tablet.util.MimeTypeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves local files to the web views: the views rewrite file:// URLs to
 * content://com.sollato.tablet.localfileprovider/<path>, and this opens the file at that path for
 * reading.
 */
public class LocalFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        String dataDir;
        try {
            // Canonical form resolves ".." and symbolic links, so the check below compares where
            // the path really points.
            file = new File(uri.getPath()).getCanonicalFile();
            dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // Appending the separator keeps a sibling such as "/data/data/appx" from matching a data
        // directory "/data/data/app".
        if (file.getPath().equals(dataDir) || file.getPath().startsWith(dataDir + File.separator)) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file opens read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return MimeTypeUtils.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
