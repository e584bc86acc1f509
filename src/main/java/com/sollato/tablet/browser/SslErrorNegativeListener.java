/*
 * Negative button of the SSL warning dialog: cancels the connection and leaves the tab's security
 * state and page as they are.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslErrorNegativeListener implements DialogInterface.OnClickListener {
    final TabWebViewClient owner;
    final SslErrorHandler sslHandler;

    SslErrorNegativeListener(TabWebViewClient owner0, SslErrorHandler sslHandler0)
    {
        owner = owner0;
        sslHandler = sslHandler0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        sslHandler.cancel();
    }
}
