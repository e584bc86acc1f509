/*
 * Background thread that saves one bitmap as a favicon through BookmarkManager, using the
 * activity's content resolver. It saves under the main key first and, when a different fallback
 * key is supplied, saves the same bitmap again under that key.
 */
package com.sollato.tablet;

import android.graphics.Bitmap;

import com.sollato.tablet.bookmark.BookmarkManager;

class SaveThumbnailThread extends Thread {
    final MainController owner;
    final String key;
    final Bitmap bitmap;
    final String fallbackKey;

    SaveThumbnailThread(MainController owner, String key, Bitmap bitmap, String fallbackKey) {
        this.owner = owner;
        this.key = key;
        this.bitmap = bitmap;
        this.fallbackKey = fallbackKey;
    }

    @Override
    public void run() {
        // The main key is saved in every case.
        BookmarkManager.saveFavicon(owner.activity.getContentResolver(), this.key, this.bitmap);
        // The second save is skipped when fallbackKey is null or equals key.
        if (fallbackKey == null || fallbackKey.equals(this.key)) {
            return;
        }
        BookmarkManager.saveFavicon(owner.activity.getContentResolver(), this.fallbackKey, this.bitmap);
    }
}
