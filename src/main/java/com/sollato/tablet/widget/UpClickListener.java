/*
 * Forwards taps on the picker's button to onUpClicked, which opens the new-folder dialog. Taps are
 * ignored while the button is hidden in file mode.
 */
package com.sollato.tablet.widget;

import android.view.View;

class UpClickListener implements View.OnClickListener {
    final FilePickerDialog picker;

    UpClickListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;

        picker.onUpClicked();
    }
}
