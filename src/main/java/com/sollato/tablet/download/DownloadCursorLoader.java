package com.sollato.tablet.download;

import android.content.Context;
import android.support.v4.content.CursorLoader;

/**
 * All download rows in DownloadsFragment.PROJECTION order, newest first. The provider's change
 * notifications make it load again.
 */
class DownloadCursorLoader extends CursorLoader {
    DownloadCursorLoader(Context context) {
        super(context, DownloadContract.CONTENT_URI, DownloadsFragment.PROJECTION, null, null,
                "_id DESC");
    }
}
