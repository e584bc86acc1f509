/*
 * Scrolls the fragment's file list to its first row; onLoadFinished posts it after a different
 * folder loads.
 */
package com.sollato.tablet.download;

class ScrollToTopRunnable implements Runnable {
    final FileManagerFragment fragment;

    ScrollToTopRunnable(FileManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fileList.setSelection(0);
    }
}
