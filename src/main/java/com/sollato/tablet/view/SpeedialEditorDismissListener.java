/*
 * Neutral-button handler of the speed-dial editor: it dismisses the editor's popup only while
 * PopupDialog.isDialogShowing reports it visible, so other clicks do nothing.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.widget.PopupDialog;

//==============================================================================
class SpeedialEditorDismissListener implements View.OnClickListener {
    final SpeedialItemEditor speedialEditor;

    SpeedialEditorDismissListener(SpeedialItemEditor speedialEditor) {
        this.speedialEditor = speedialEditor;
    }

    @Override
    public void onClick(View v) {
        if(PopupDialog.isDialogShowing(speedialEditor.dialog)) {
            speedialEditor.dialog.dismiss();
        }
    }
}
