/*
 * Dismiss handler of the what's-new dialog, bound to the negative button for owners or to the
 * close button otherwise.
 */
package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class WhatsNewDismissListener implements View.OnClickListener {
    final WhatsNewDialog dialog;

    WhatsNewDismissListener(WhatsNewDialog dialog) {
        this.dialog = dialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
