/*
 * Turns a WebView download request into a DownloadInfo and hands it to the tab controller. If the
 * tab's sub window then has an empty back/forward list, so it holds no page, the sub window is
 * dismissed.
 */
package com.sollato.tablet.browser;

import android.webkit.DownloadListener;

import com.sollato.tablet.DownloadInfo;

class TabBackForwardDownloadListener implements DownloadListener {
    final Tab tab;

    TabBackForwardDownloadListener(Tab tab0)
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
        downloadInfo.mimeType = mimeType;
        downloadInfo.contentLength = contentLength;
        downloadInfo.contentDisposition = contentDisposition;

        tab.tabController.startDownload(downloadInfo);

        if (tab.subWindow.copyBackForwardList().getSize() == 0) {
            tab.tabController.dismissSubWindow(tab);
        }

    }
}
