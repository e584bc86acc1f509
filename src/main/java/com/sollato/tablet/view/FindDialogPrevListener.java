/*
 * Previous-button handler for the find bar: it searches backward in the dialog's WebView and then
 * hides the keyboard, the mirror of findNext.
 */
package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class FindDialogPrevListener implements View.OnClickListener {
    final FindDialog findDialog;

    FindDialogPrevListener(FindDialog findDialog) {
        this.findDialog = findDialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        // Same guard as findNext, failing with AssertionError when setWebView was never called.
        if (null == findDialog.webView) {
            throw new AssertionError("No WebView for FindDialog::onClick");
        }

        findDialog.webView.findNext(false);
        findDialog.hideKeyboard();
    }
}
