/*
 * Negative-button handler for the SSL warning dialog built by TabWebViewClient; clicking it
 * cancels the pending SslErrorHandler, so the page is not loaded.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelClickListener implements DialogInterface.OnClickListener {
    final TabWebViewClient client;
    final SslErrorHandler handler;

    SslCancelClickListener(TabWebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
