/*
 * Confirms deletion of a saved gesture: it dismisses the dialog, removes the record from the
 * database by its id and from GestureManager, then calls saveGesture on the screen.
 */
package com.sollato.tablet.activity;

import android.view.View;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.widget.PopupDialog;

class GestureDeleteDialogListener implements View.OnClickListener {
	final CreateGestureActivity owner;
	final PopupDialog dialog;
	final GestureEntry gestureRecord;

	
	GestureDeleteDialogListener(CreateGestureActivity creator, PopupDialog dialog, GestureEntry record) {
		this.owner = creator;
		this.dialog = dialog;
		this.gestureRecord = record;
	}
	
	public void onClick(View v) {
        dialog.dismiss();
        BrowserDb.deleteGesture(owner.getContentResolver(), gestureRecord.getGestureId());
        GestureManager.removeGesture(gestureRecord);
        // saveGesture runs only after both removals, so it sees the gesture already gone.
        owner.saveGesture();
    }
}
