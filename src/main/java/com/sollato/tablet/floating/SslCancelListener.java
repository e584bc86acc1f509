/*
 * Cancel listener for the same SSL warning dialog; cancelling the dialog without pressing a
 * button, such as with the back key, also cancels the handler.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnCancelListener {
    final TabWebViewClient client;
    final SslErrorHandler handler;

    SslCancelListener(TabWebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.cancel();
    }
}
