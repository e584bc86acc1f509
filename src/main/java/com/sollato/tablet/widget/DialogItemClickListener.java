/*
 * Item click handler for a dialog's plain list. It records the tapped row in the dialog's params,
 * then asks the listener and dismisses the dialog only when the listener returns true.
 */
package com.sollato.tablet.widget;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final PopupDialog dialog;
    final OnButtonClickListener listener;

    DialogItemClickListener(PopupDialog dlg, OnButtonClickListener l) {
        dialog = dlg;
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is stored before the listener runs, so the listener can already read
        // selectedIndex.
        if(null != dialog.params) {
            dialog.params.selectedIndex = position;
        }
        if(null != listener && listener.onClick(dialog, position)) {
            dialog.dismiss();
        }
    }
}
