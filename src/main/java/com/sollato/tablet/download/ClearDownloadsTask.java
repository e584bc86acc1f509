package com.sollato.tablet.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes download rows, and with withFile their files too, off the main thread. A running
 * download sees its row gone and stops; the list reloads from the provider's change.
 */
class ClearDownloadsTask extends AsyncTask<Void, Void, Void> {
    final DownloadsFragment fragment;
    private final ArrayList<Long> ids;
    private final boolean withFile;
    private final ContentResolver resolver;

    ClearDownloadsTask(DownloadsFragment fragment, ArrayList<Long> ids, boolean withFile) {
        this.fragment = fragment;
        // a copy, since the fragment refills its list for the next dialog
        this.ids = new ArrayList<Long>(ids);
        this.withFile = withFile;
        this.resolver = fragment.downloadPage.getContentResolver();
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (long id : ids) {
            Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
            if (withFile) {
                Cursor c = resolver.query(uri, new String[] { "_data" }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getString(0) != null) {
                        File file = new File(c.getString(0));
                        if (file.isFile() && !file.delete()) {
                            Logger.w("downloadfragment", "cannot delete " + file);
                        }
                    }
                    c.close();
                }
            }
            resolver.delete(uri, null, null);
        }
        return null;
    }
}
