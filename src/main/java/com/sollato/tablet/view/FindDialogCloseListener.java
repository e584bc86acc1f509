/*
 * Close-button handler for the find bar: it calls FindDialog.dismiss, which also releases or
 * clears the WebView's find highlights and logs any failure there.
 */
package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class FindDialogCloseListener implements View.OnClickListener {
    final FindDialog findDialog;

    FindDialogCloseListener(FindDialog findDialog) {
        this.findDialog = findDialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        findDialog.dismiss();
    }
}
