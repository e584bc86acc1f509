/*
 * Handles the keyboard action key in the speed-dial URL field by acting like the dialog's positive
 * button: while the dialog shows, its positive listener is called with a null view.
 */
package com.sollato.tablet.view;

import android.view.KeyEvent;
import android.widget.TextView;

import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

//==============================================================================
class SpeedialEditorActionListener implements TextView.OnEditorActionListener {
    final SpeedialItemEditor speedialEditor;

    SpeedialEditorActionListener(SpeedialItemEditor speedialEditor) {
        this.speedialEditor = speedialEditor;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(PopupDialog.isDialogShowing(speedialEditor.dialog)) {
            DialogParams params = speedialEditor.dialog.getParams();

            if(null != params && null != params.positiveClickListener) {
                params.positiveClickListener.onClick(null);
            }
        }

        // The action is always reported as handled, even when the dialog is not showing.
        return true;
    }
}
