package com.sollato.tablet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * Writes a page's thumbnail (or, with a path, its title) into the speed dials found for its URL
 * and its original URL, off the UI thread. The thread owns and closes both cursors and recycles
 * the bitmap.
 */
class SpeedDialThumbnailThread extends Thread {
    private final MainController owner;
    private final ContentResolver resolver;
    private final Bitmap bitmap;
    private final String path;
    private final Cursor urlCursor;
    private final Cursor originalUrlCursor;

    SpeedDialThumbnailThread(MainController owner, ContentResolver resolver, Bitmap bitmap,
            String path, Cursor urlCursor, Cursor originalUrlCursor) {
        this.owner = owner;
        this.resolver = resolver;
        this.bitmap = bitmap;
        this.path = path;
        this.urlCursor = urlCursor;
        this.originalUrlCursor = originalUrlCursor;
    }

    @Override
    public void run() {
        owner.saveBitmapToDb(resolver, bitmap, path, urlCursor);
        owner.saveBitmapToDb(resolver, bitmap, path, originalUrlCursor);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
