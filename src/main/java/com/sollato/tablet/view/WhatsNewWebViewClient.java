/*
 * Intercepts every link navigation inside the what's-new page so that nothing loads in the
 * dialog's own WebView.
 */
package com.sollato.tablet.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.BrowserUtils;

//==============================================================================
class WhatsNewWebViewClient extends WebViewClient {
    final WhatsNewDialog dialog;

    WhatsNewWebViewClient(WhatsNewDialog dialog) {
        this.dialog = dialog;
    }


    //==============================================================================
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // openBoatLink gets first try; if it declines, the link goes through the Play Store route
        // when the store is installed, otherwise it loads in the browser's current tab.
        if (!BrowserDb.openBoatLink(dialog.activity.getController(), url)) {
            if (BrowserUtils.isPlayStoreInstalled(dialog.activity)) {
                BrowserUtils.openUrlPreferringPlayStore(dialog.activity, url);
            }
            else {
                BrowserController2 ctr2 = dialog.activity.getController();
                ctr2.loadUrl(ctr2.getCurrentTab(), url);
            }
        }

        // Returning true tells the WebView the navigation was handled here.
        return true;
    }
}
