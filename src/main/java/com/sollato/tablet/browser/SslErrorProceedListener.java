/*
 * Positive button of the SSL warning dialog: lets the load continue despite the certificate error,
 * then reports the WebView's current URL and the error to the tab. proceed is called first, so the
 * handler is resolved before the tab handles the error.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

class SslErrorProceedListener implements DialogInterface.OnClickListener {
    final TabWebViewClient owner;
    final SslErrorHandler sslHandler;
    final WebView webView;
    final SslError sslError;

    SslErrorProceedListener(TabWebViewClient owner0, SslErrorHandler sslHandler0, WebView view, SslError sslError0)
    {
        owner = owner0;
        sslHandler = sslHandler0;
        webView = view;
        sslError = sslError0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        sslHandler.proceed();
        owner.tab.handleSslError(webView.getUrl(), sslError);
    }
}
