/*
 * Abstracts how the app cache size in bytes is measured.
 */
package com.sollato.tablet.browser;

public interface CacheSizeProvider {
    public long getCacheSize();
}
