/*
 * Dialog button handler that clears the overlay without animation and forgets the activity's drawn
 * gesture, so it can no longer be restored from there. It then dismisses the dialog.
 */
package com.sollato.tablet.activity;

import android.view.View;
import com.sollato.tablet.widget.PopupDialog;

class GestureResetDialogListener implements View.OnClickListener {
	final CreateGestureActivity owner;
	final PopupDialog dialog;
	
	GestureResetDialogListener(CreateGestureActivity creator, PopupDialog dialog) {
		this.owner = creator;
		this.dialog = dialog;
	}
	
	@Override
    public void onClick(View v) {
        owner.gestureOverlay.clear(false);
        owner.gesture = null;
        dialog.dismiss();
    }
}
