/*
 * On dialog cancel, calls the saver's cancelSave if a saver is still set; onSaverClosed nulls the
 * saver, so a late cancel does nothing.
 */
package com.sollato.tablet.enclipper;

import android.content.DialogInterface;

class SaverCancelListener implements DialogInterface.OnCancelListener {
    final EvernoteClipper clipper;

    SaverCancelListener(EvernoteClipper clipper) {
        this.clipper = clipper;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (clipper.saver != null) {
            clipper.saver.cancelSave();
        }
    }
}
