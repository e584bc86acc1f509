/*
 * When the speed-dial editor's dialog appears, asks the input method to show the soft keyboard for
 * its URL field and gives that field focus.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

//==============================================================================
class SpeedialEditorShowListener implements DialogInterface.OnShowListener {
    final SpeedialItemEditor speedialEditor;

    SpeedialEditorShowListener(SpeedialItemEditor speedialEditor) {
        this.speedialEditor = speedialEditor;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Skips both steps when the editor has no context or no field yet, rather than failing.
        if(null != speedialEditor.context && null != speedialEditor.editText) {
            InputMethodManager imm = (InputMethodManager)speedialEditor.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(speedialEditor.editText, 0);
            speedialEditor.editText.requestFocus();
        }
    }
}
