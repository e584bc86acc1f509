/*
 * Forwards taps on the picker's neutral button to cancelSelection, which closes the picker and
 * reports result 0 with a null path; taps on a view that is not visible are ignored.
 */
package com.sollato.tablet.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FilePickerDialog picker;

    CancelClickListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;

        picker.cancelSelection();
    }
}
