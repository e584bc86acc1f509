/*
 * Dialog button handler for a JavaScript alert that confirms the stored JsResult, which lets the
 * page script waiting on the dialog continue.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertConfirmListener implements DialogInterface.OnClickListener {
    final WinTab.WinWebChromeClient chromeClient;
    final JsResult result;
    JsAlertConfirmListener(WinTab.WinWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        result.confirm();
    }
}
