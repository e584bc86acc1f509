/*
 * When the SSL warning dialog is dismissed without pressing a button, this refuses the
 * certificate, marks the tab not secure and sends the tab to its home page. The negative button
 * only cancels.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslErrorCancelListener implements DialogInterface.OnCancelListener {
    final TabWebViewClient owner;
    final SslErrorHandler sslHandler;

    SslErrorCancelListener(TabWebViewClient owner0, SslErrorHandler sslHandler0)
    {
        owner = owner0;
        sslHandler = sslHandler0;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        sslHandler.cancel();
        owner.tab.setSecurityState(SecurityState.SECURITY_STATE_NOT_SECURE);
        owner.tab.tabController.navigateToHome(owner.tab);
    }
}
