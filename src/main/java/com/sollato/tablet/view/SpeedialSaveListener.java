/*
 * Positive-button handler created fresh for each showing of the speed-dial editor, carrying the
 * item being edited or null for a new one.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.widget.PopupDialog;

//==============================================================================
class SpeedialSaveListener implements View.OnClickListener {
    final SpeedialItemEditor speedialEditor;
    final TabState item;

    SpeedialSaveListener(SpeedialItemEditor speedialEditor, TabState item) {
        this.speedialEditor = speedialEditor;
        this.item = item;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        // saveItem runs first; when validation fails it returns false and the dialog stays open
        // showing the field error.
        if(speedialEditor.saveItem(item) && PopupDialog.isDialogShowing(speedialEditor.dialog)) {
            speedialEditor.dialog.dismiss();
        }
    }
}
