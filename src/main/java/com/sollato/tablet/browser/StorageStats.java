/*
 * Abstracts the free and total byte counts of a storage volume.
 */
package com.sollato.tablet.browser;

public interface StorageStats {
    long getAvailableBytes();
    long getTotalBytes();
}
