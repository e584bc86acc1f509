/*
 * Neutral-button handler of the toggle settings dialog: it only dismisses, leaving BrowserSettings
 * unchanged whatever rows were flipped.
 */
package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class ToggleSettingsCancelListener implements View.OnClickListener {
    final ToggleSettingsDialog dialog;

    ToggleSettingsCancelListener(ToggleSettingsDialog dialog) {
        this.dialog = dialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
