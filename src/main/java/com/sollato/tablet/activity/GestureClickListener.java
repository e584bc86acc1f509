/*
 * Opens the gesture activity's help on any click of the attached view.
 */
package com.sollato.tablet.activity;

import android.view.View;

class GestureClickListener implements View.OnClickListener {
	final CreateGestureActivity owner;
	
	GestureClickListener(CreateGestureActivity creator) {
		this.owner = creator;
	}
	
	public void onClick(View view) {
        owner.openHelp();
    }
}
