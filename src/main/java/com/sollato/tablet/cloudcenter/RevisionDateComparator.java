/*
 * Sorts backup entries by modified date, newest first, for LoadListTask.
 */
package com.sollato.tablet.cloudcenter;

import java.util.Comparator;

class RevisionDateComparator implements Comparator<GoogleDriveFile> {

    final LoadListTask task;

    RevisionDateComparator(LoadListTask task) {
        this.task = task;
    }

    @Override
    public int compare(GoogleDriveFile gf1, GoogleDriveFile gf2) {
        // Reverses natural order, so a list sorted with it starts with the latest entry.
        return compareByDate(gf1, gf2);
    }

    /**
     * @return compare result. If gf1 > gf2,return -1, if gf1 < gf2, return 1,
     *         else return 0.
     */
    public int compareByDate(GoogleDriveFile gf1, GoogleDriveFile gf2) {
        // For example, dates 200 and 100 return -1, so the entry dated 200 comes first.
        if (gf1.modifiedDate > gf2.modifiedDate) {
            return -1;
        } else if (gf1.modifiedDate < gf2.modifiedDate) {
            return 1;
        } else {
            return 0;
        }
    }

}
