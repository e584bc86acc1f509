/*
 * A click on the progress widget's cancel control stops the page clip through the clipper's
 * jsInterface.
 */
package com.sollato.tablet.enclipper;

import android.view.View;

class JsRetryClickListener implements View.OnClickListener {
    final EvernoteClipper clipper;

    JsRetryClickListener(EvernoteClipper clipper) {
        this.clipper = clipper;
    }

    @Override
    public void onClick(View v) {
        clipper.jsInterface.cancel();
    }
}
