/*
 * Gives the app cache size as the byte length of ApplicationCache.db in the given directory;
 * File.length() returns 0 when that file is absent.
 */
package com.sollato.tablet.browser;

import java.io.File;

public class AppCacheSizeProvider implements CacheSizeProvider {
    private String cacheDir;

    public AppCacheSizeProvider(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public long getCacheSize() {
        return (new File(cacheDir + File.separator + "ApplicationCache.db")).length();
    }
}
