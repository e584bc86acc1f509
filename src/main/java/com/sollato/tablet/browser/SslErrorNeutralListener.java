/*
 * Neutral button of the SSL warning dialog: leaves the handler unresolved here and passes it, with
 * the WebView and the error, to the tab controller's onReceivedSslError.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

class SslErrorNeutralListener implements DialogInterface.OnClickListener {
    final TabWebViewClient owner;
    final WebView webView;
    final SslErrorHandler sslHandler;
    final SslError sslError;

    SslErrorNeutralListener(TabWebViewClient owner0, WebView view, SslErrorHandler sslHandler0, SslError sslError0)
    {
        owner = owner0;
        webView = view;
        sslHandler = sslHandler0;
        sslError = sslError0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.tab.tabController.onReceivedSslError(webView, sslHandler, sslError);
    }
}
