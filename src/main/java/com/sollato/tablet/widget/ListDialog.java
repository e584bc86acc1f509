/*
 * Keeps the picker's list height in step with the display: on each resize it asks the picker to
 * recompute that height, then runs the base resize handling.
 */
package com.sollato.tablet.widget;

import android.content.Context;

class ListDialog extends PopupDialog {
    final FilePickerDialog picker;

    ListDialog(FilePickerDialog picker, Context context, DialogParams params) {
        super(context, params);
        this.picker = picker;
    }

    @Override
    protected void onResize() {
        picker.onConfigChanged();
        super.onResize();
    }
}
