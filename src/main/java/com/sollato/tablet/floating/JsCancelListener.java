/*
 * Dialog button handler that cancels the stored JsResult, so a JavaScript confirm dialog returns
 * false to the page and its script resumes.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnClickListener {
    final WinTab.WinWebChromeClient chromeClient;
    final JsResult result;

    JsCancelListener(WinTab.WinWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        result.cancel();
    }

}
