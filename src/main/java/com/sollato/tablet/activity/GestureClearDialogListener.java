/*
 * Dialog button handler that clears the gesture overlay without animation and dismisses the
 * dialog. Unlike the reset handler, it leaves the activity's gesture field set.
 */
package com.sollato.tablet.activity;

import android.view.View;
import com.sollato.tablet.widget.PopupDialog;

class GestureClearDialogListener implements View.OnClickListener {
	final CreateGestureActivity owner;
	final PopupDialog dialog;

	
	GestureClearDialogListener(CreateGestureActivity creator, PopupDialog dialog) {
		this.owner = creator;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
        owner.gestureOverlay.clear(false);
        dialog.dismiss();
    }
}
