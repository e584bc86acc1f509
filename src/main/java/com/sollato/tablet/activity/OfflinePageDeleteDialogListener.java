/*
 * Answers the offline page options dialog: choice 0 starts clearing all offline pages, and any
 * other choice is ignored.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class OfflinePageDeleteDialogListener implements DialogInterface.OnClickListener {
	final OfflinePageFragment owner;

	OfflinePageDeleteDialogListener(OfflinePageFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dlg, int which) {
        switch (which) {
        case 0: {
            owner.startClearAllTask();
            break;
        }
        }
    }
}
