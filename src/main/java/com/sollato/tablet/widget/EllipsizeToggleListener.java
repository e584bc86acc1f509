/*
 * Cycles the path label's truncation on each tap: END, then START, then MARQUEE, then back to END.
 */
package com.sollato.tablet.widget;

import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.TextView;

class EllipsizeToggleListener implements View.OnClickListener {
    final FilePickerDialog picker;

    EllipsizeToggleListener(FilePickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (v == null || !(v instanceof TextView))
            return;

        TextView view = (TextView)v;
        TruncateAt at = view.getEllipsize();

        if (TruncateAt.END == at) {
            view.setEllipsize(TruncateAt.START);
        } else if (TruncateAt.START == at) {
            view.setEllipsize(TruncateAt.MARQUEE);
        } else if (TruncateAt.MARQUEE == at) {
            view.setEllipsize(TruncateAt.END);
        }
    }
}
