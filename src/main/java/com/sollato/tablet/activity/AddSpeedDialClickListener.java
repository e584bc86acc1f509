/*
 * Click listener that sends every click to the AddSpeedDial's cancel handler, whichever view was
 * clicked.
 */
package com.sollato.tablet.activity;

import android.view.View;

class AddSpeedDialClickListener implements View.OnClickListener {
    final AddSpeedDial dial;

    AddSpeedDialClickListener(AddSpeedDial dial) {
        this.dial = dial;
    }
 
    @Override
    public void onClick(View v) {
        dial.onCancelClick();
    }
}
