/*
 * Reports the available and total bytes of a file-system path through StatFs; if StatFs rejects
 * the path, both values are 0.
 */
package com.sollato.tablet.browser;

import android.os.StatFs;

public class StatFsStorageStats implements StorageStats {
    private StatFs stat;

    public StatFsStorageStats(String path) {
        try {
            stat = new StatFs(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getAvailableBytes() {
        // Casting before multiplying avoids int overflow, e.g. 1,000,000 blocks × 4096 bytes =
        // 4,096,000,000.
        return stat == null? 0 : (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

    @Override
    public long getTotalBytes() {
        return stat == null? 0 : (long)stat.getBlockCount() * (long)stat.getBlockSize();
    }
}
