/*
 * Turns a WebView download request into a DownloadInfo for the tab controller. While the activity
 * is paused it only sets pendingRestore; otherwise it runs checkEmptyHistory at once.
 */
package com.sollato.tablet.browser;

import android.webkit.DownloadListener;

import com.sollato.tablet.DownloadInfo;

class TabDownloadListener implements DownloadListener {
    final Tab tab;

    TabDownloadListener(Tab tab0)
    {
        tab = tab0;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimeType, long contentLength)
    {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = url;
        downloadInfo.userAgent = userAgent;
        downloadInfo.contentDisposition = contentDisposition;
        downloadInfo.contentLength = contentLength;
        downloadInfo.mimeType = mimeType;

        tab.tabController.startDownload(downloadInfo);

        if(tab.activity.isPaused())
            tab.pendingRestore = true;
        else
            tab.checkEmptyHistory();
    }
}
