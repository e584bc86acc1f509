/*
 * Close button for the tab's sub window: asks that window's chrome client to close it, and does
 * nothing when there is no sub window or no chrome client.
 */
package com.sollato.tablet.browser;

import android.view.View;
import android.webkit.WebChromeClient;

class TabCloseClickListener implements View.OnClickListener {
    final Tab tab;

    TabCloseClickListener(Tab tab0)
    {
        tab = tab0;
    }

    @Override
    public void onClick(View v)
    {
        if (tab.subWindow != null) {
            WebChromeClient webChromeClient = tab.subWindow.getWebChromeClient2();
            if (webChromeClient != null) {
                webChromeClient.onCloseWindow(tab.subWindow);
            }
        }
    }
}
