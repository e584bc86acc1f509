/*
 * Sums the downloads that share one key into a single notification's state: byte totals add up,
 * progress stays at -1 once any item reports none, and only two names are kept while count covers
 * every item.
 */
package com.sollato.tablet.download;

class DownloadGroup {
    int notificationId;
    String key;
    String title;
    long totalBytes = 0;
    long downloadedBytes = 0;
    int count = 0;
    String names[] = new String[2];
    String errorMessage = null;

    void addItem(String pName, long pTotal, long pDownloaded) {
        totalBytes += pTotal;
        if (pDownloaded > 0 && downloadedBytes != -1) {
            downloadedBytes += pDownloaded;
        } else {
            // use indeterminate progress bar in any case
            downloadedBytes = -1;
        }

        if (count < 2) {
            names[count] = pName;
        }
        count++;

    }

}
