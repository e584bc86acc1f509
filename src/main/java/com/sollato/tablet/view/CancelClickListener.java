/*
 * Closes the search engine dialog without applying the row the user picked, leaving its selection
 * as it was.
 */
package com.sollato.tablet.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final SearchEngineDialog dialog;

    CancelClickListener(SearchEngineDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
