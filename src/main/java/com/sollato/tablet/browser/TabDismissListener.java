/*
 * When the dialog closes, asks the tab to show its next error, so errors are shown one dialog
 * after another.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;

class TabDismissListener implements DialogInterface.OnDismissListener {
    final Tab tab;

    TabDismissListener(Tab tab0)
    {
        tab = tab0;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        tab.showNextError();
    }
}
