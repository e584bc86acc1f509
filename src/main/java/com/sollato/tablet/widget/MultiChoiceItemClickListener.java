/*
 * Row click handler for a multi-choice dialog list. It reads the check state the list view has
 * already toggled, copies it into the selections array, and reports the position and new state to
 * the listener.
 */
package com.sollato.tablet.widget;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class MultiChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final PopupDialog dialog;
    final boolean[] checkedItems;
    final DialogInterface.OnMultiChoiceClickListener listener;

    MultiChoiceItemClickListener(PopupDialog dlg, boolean[] selections,
            DialogInterface.OnMultiChoiceClickListener l) {
        dialog = dlg;
        checkedItems = selections;
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view updates its check state before it calls this method, so checked holds the
        // state after the tap, not before it.
        boolean checked = ((PopupDialog)dialog).listView.isItemChecked(position);
        // A null array is skipped. Otherwise position must lie within the array's bounds.
        if (null != checkedItems) {
            checkedItems[position] = checked;
        }
        if(null != listener) {
            listener.onClick(dialog, position, checked);
        }
    }
}
