package com.sollato.tablet.widget;

import android.content.DialogInterface;

/**
 * When called from DialogItemClickListener, which is the tapped item position.
 */
public interface OnButtonClickListener {
    /* return true if caller should dismiss PopupDialog, otherwise false */
    boolean onClick(DialogInterface dialog, int which);
}
