/*
 * Answers the history item dialog: choice 0 deletes the adapter's selected item in the background,
 * and every other choice is ignored.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;

    ChoiceDialogListener(HistoryFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dlg, int which) {
        switch (which) {
        case 0: {
            // With no adapter the delete goes to position 0.
            final int position = (owner.adapter == null || owner.adapter.getSelectedIndex() == 0) ? 0
                    : owner.adapter.getSelectedIndex();
            owner.deleteItemAsync(position);
            break;
        }
        }
    }
}
