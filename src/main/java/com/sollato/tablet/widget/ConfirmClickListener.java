/*
 * Forwards taps on the picker's positive button to finishSelection, which closes the picker and
 * reports result 1 with the chosen path; taps on a view that is not visible are ignored.
 */
package com.sollato.tablet.widget;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final FilePickerDialog picker;

    ConfirmClickListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;

        picker.finishSelection();
    }
}
