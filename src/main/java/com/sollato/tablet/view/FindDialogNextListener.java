/*
 * Next-button handler for the find bar: it delegates to findNext, which searches forward, hides
 * the keyboard and throws AssertionError if no WebView was set.
 */
package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class FindDialogNextListener implements View.OnClickListener {
    final FindDialog findDialog;

    FindDialogNextListener(FindDialog findDialog) {
        this.findDialog = findDialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        findDialog.findNext();
    }
}
