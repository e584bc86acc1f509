package com.sollato.tablet.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Intercepts the help page's back link so it closes help instead of navigating.
 */
class GestureHelpWebViewClient extends WebViewClient {
    final GestureHelpActivity activity;

    GestureHelpWebViewClient(GestureHelpActivity a) {
        activity = a;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        if (url.equals("boat://gesture.help/back")) {
            activity.closeHelp();
            handled = true;
        }

        // Other URLs go to the default handling, which lets the WebView load them.
        if (!handled)
            handled = super.shouldOverrideUrlLoading(view, url);

        return handled;
    }
}
