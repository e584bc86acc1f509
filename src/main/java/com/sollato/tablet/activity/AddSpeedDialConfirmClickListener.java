/*
 * Forwards any click on the confirm view to onConfirmClick of the owning AddSpeedDial, without
 * looking at which view was clicked.
 */
package com.sollato.tablet.activity;

import android.view.View;

class AddSpeedDialConfirmClickListener implements View.OnClickListener {
	final AddSpeedDial owner;
	
	AddSpeedDialConfirmClickListener(AddSpeedDial owner) {
		this.owner = owner;
	}
	
	public void onClick(View view) {
        owner.onConfirmClick();
    }
}
