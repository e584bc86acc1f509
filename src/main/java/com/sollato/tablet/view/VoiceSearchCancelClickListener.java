/*
 * Closes the voice search dialog without starting the install flow.
 */
package com.sollato.tablet.view;

import android.view.View;

class VoiceSearchCancelClickListener implements View.OnClickListener {
    final VoiceSearchDialog dialog;

    VoiceSearchCancelClickListener(VoiceSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
