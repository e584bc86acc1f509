package com.sollato.tablet.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process-wide memory cache of decoded images, sized to an eighth of the app's memory class.
 * ThemeManager.clearThemeCache empties it together with the cached theme files.
 */
public class MemoryManager {
    private static MemoryManager instance = null;
    private final LruCache<String, Bitmap> cache;

    private MemoryManager(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxBytes = am.getMemoryClass() * 1024 * 1024 / 8;
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The first call fixes the cache size, from the application context of the given one.
     */
    public static synchronized MemoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        cache.evictAll();
    }
}
