/*
 * Dialog button handler that confirms the stored JsResult, so a JavaScript confirm dialog returns
 * true to the page and its script resumes.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmListener implements DialogInterface.OnClickListener {
    final WinTab.WinWebChromeClient chromeClient;
    final JsResult result;
    JsConfirmListener(WinTab.WinWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        result.confirm();
    }
    
}
