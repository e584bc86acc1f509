/*
 * Click listener for a theme update dialog. Only which == 0 acts. Compat level 1 opens this app's
 * market page. Level 2 opens the theme package's market page and, if the open reports success,
 * records that package as the theme pending to apply. Any other level, or any other which value,
 * does nothing.
 */
package com.sollato.tablet;

import android.content.DialogInterface;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.util.BrowserUtils;

class UpdateDialogListener implements DialogInterface.OnClickListener {
    final MainController owner;
    final BoatTheme updateInfo;

    UpdateDialogListener(MainController owner, BoatTheme updateInfo) {
        this.owner = owner;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            // Go to Play Store for update page
            if (1 == updateInfo.getCompatLevel()) {
                BrowserUtils.openUrlPreferringPlayStore(owner.activity, "market://details?id=com.sollato.tablet");
            } else if (2 == updateInfo.getCompatLevel()) {
                if (BrowserUtils.openUrlPreferringPlayStore(owner.activity, "market://details?id=" + updateInfo.getPackageName())) {
                    BrowserSettings.getInstance().setPendingApplyTheme(owner.activity, updateInfo.getPackageName());
                }
            }
            break;
        default:
            break;
        }
    }
}
