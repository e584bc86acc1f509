/*
 * Carries summary counts for one backup and converts them to and from a slash-separated string.
 * BackupTask fills the counts and writes toString() into Drive descriptions and the metadata map.
 * LoadListTask reads such strings back through parse().
 */
package com.sollato.tablet.cloudcenter;

import android.os.Build;
import android.text.TextUtils;

import com.sollato.tablet.util.Logger;

class BackupMetaData {

    public String model;
    public int bookmarkCount;
    public int bookmarkMaxId;
    public int defaultCount;
    public int defaultMaxId;

    /**
     * The model is taken from the running device. Every count starts at -1, which stays in place
     * for any field that parse() does not find.
     */
    BackupMetaData() {
        model = Build.MODEL;
        bookmarkCount = -1;
        bookmarkMaxId = -1;
        defaultCount = -1;
        defaultMaxId = -1;
    }

    @Override
    public String toString() {
        // Fields are joined in a fixed order, for example "Pixel/9/3/4/0". parse() reads them back
        // by that same position.
        return model + "/" + bookmarkCount + "/" + bookmarkMaxId + "/" + defaultCount + "/"
                + defaultMaxId;
    }

    /**
     * Returns null for a null or empty string. Fields are filled from the left, so "Pixel/9"
     * leaves the last three at -1. A non-numeric field throws NumberFormatException.
     */
    public static BackupMetaData parse(String metaData) {
        Logger.debug("ds", "parse meta data = " + metaData);
        BackupMetaData rst = TextUtils.isEmpty(metaData) ? null : new BackupMetaData();
        if (rst != null) {
            String[] details = metaData.split("/");
            if (details.length > 0) {
                rst.model = details[0];
            }

            if (details.length > 1) {
                rst.bookmarkCount = Integer.parseInt(details[1]);
            }

            if (details.length > 2) {
                rst.bookmarkMaxId = Integer.parseInt(details[2]);
            }

            if (details.length > 3) {
                rst.defaultCount = Integer.parseInt(details[3]);
            }

            if (details.length > 4) {
                rst.defaultMaxId = Integer.parseInt(details[4]);
            }
        }
        return rst;
    }

}
