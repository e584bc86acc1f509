/*
 * Answers a dialog built for one history row: choice 0 deletes the row at the index fixed at
 * construction, and other choices do nothing.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class IndexedDialogListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
    final int index;
    
    IndexedDialogListener(HistoryFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }
   
    public void onClick(DialogInterface dlg, int which) {
        switch (which) {
        case 0: {
            owner.deleteItemAsync(index);
            break;
        }
        }
    }
}
