/*
 * Positive-button handler for the SSL warning dialog from TabWebViewClient; clicking continue
 * calls proceed, so the WebView loads the page despite the certificate errors.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedClickListener implements DialogInterface.OnClickListener {
    final TabWebViewClient client;
    final SslErrorHandler handler;

    SslProceedClickListener(TabWebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
