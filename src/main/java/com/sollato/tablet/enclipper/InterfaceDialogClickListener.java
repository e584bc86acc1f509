/*
 * Handles the button on the warning dialog from EvernoteClipper.handleClipUrl: code 0 reloads the
 * host's current tab, and any other code does nothing.
 */
package com.sollato.tablet.enclipper;

import android.content.DialogInterface;

class InterfaceDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final EvernoteClipper clipper;

    InterfaceDialogClickListener(EvernoteClipper clipper) {
        this.clipper = clipper;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0: {
            clipper.host.reloadTab(clipper.host.getCurrentTab());
            break;
        }

        default:
            break;
        }
    }
}
