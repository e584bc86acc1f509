/*
 * Intercepts the help page's back link. Loading that exact URL closes the help activity and
 * reports the load as handled. Every other URL falls through to the default WebViewClient
 * behaviour.
 */
package com.sollato.tablet.cloudcenter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
    final CloudCenterHelpActivity activity;

    HelpWebViewClient(CloudCenterHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;

        if (url.equals("boat://cloudcenter.help/back")) {
            activity.finish();
            ret = true;
        } else {
            ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;
    }
}
