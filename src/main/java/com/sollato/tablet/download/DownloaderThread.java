/*
 * Thread whose body just runs the given downloader's runDownload, so the download executes off the
 * calling thread.
 */
package com.sollato.tablet.download;

class DownloaderThread extends Thread {
    final Downloader downloader;

    DownloaderThread(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        downloader.runDownload();
    }
}
