/*
 * OK handler of the toggle settings dialog: it closes the dialog, stores both row flags through
 * BrowserSettings using the activity, and then announces the change.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.browser.BrowserSettings;

//==============================================================================
class ToggleSettingsOkListener implements View.OnClickListener {
    final ToggleSettingsDialog dialog;

    ToggleSettingsOkListener(ToggleSettingsDialog dialog) {
        this.dialog = dialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BrowserSettings setting = BrowserSettings.getInstance();
        setting.setClearWhenExit(dialog.activity, dialog.firstToggled);
        setting.setPromptWhenExit(dialog.activity, dialog.secondToggled);
        // Called after both setters, so a single notification covers both values.
        setting.notifySettingsChanged();
    }
}
