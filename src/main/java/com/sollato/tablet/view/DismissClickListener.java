/*
 * Click handler that closes the URL list dialog and then tells the browser controller the list is
 * no longer showing, so the controller's flag stays in step.
 */
package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class DismissClickListener implements View.OnClickListener {
    final UrlListDialog dialog;
    DismissClickListener (UrlListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.activity.getBrowserController().setUrlListShowing(false);
    }
}
