/*
 * Dialog button handler that calls recognizeGesture(false) on the gesture screen and then
 * dismisses the dialog.
 */
package com.sollato.tablet.activity;

import android.view.View;
import com.sollato.tablet.widget.PopupDialog;

class GestureCancelDialogListener implements View.OnClickListener {
	final CreateGestureActivity owner;
	final PopupDialog dialog;
	
	GestureCancelDialogListener(CreateGestureActivity creator, PopupDialog d) {
		this.owner = creator;
		this.dialog = d;
	}
	
	public void onClick(View v) {
        // Runs before the dismiss, while the dialog is still showing.
        owner.recognizeGesture(false);
        dialog.dismiss();
    }
}
