/*
 * When the progress dialog is cancelled, stops the running page clip through the clipper's
 * PageClipper.
 */
package com.sollato.tablet.enclipper;

import android.content.DialogInterface;

class JsRetryCancelListener implements DialogInterface.OnCancelListener {
    final EvernoteClipper clipper;

    JsRetryCancelListener(EvernoteClipper clipper) {
        this.clipper = clipper;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        clipper.jsInterface.cancel();
    }
}
