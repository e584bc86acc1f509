/*
 * Adapter for a dialog's list of item labels. Each time a row view is built, it copies the
 * matching entry of a checked-state array into the dialog's list view, so check marks stay correct
 * when rows are recycled or rebuilt.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
    final PopupDialog dialog;
    final boolean[] checkedItems;

    CheckedItemAdapter(PopupDialog dlg, Context context, int resource, int textViewResourceId,
            CharSequence[] objects, boolean[] selections) {
        super(context, resource, textViewResourceId, objects);
        dialog = dlg;
        checkedItems = selections;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A null selections array leaves check state to the list view alone. Otherwise the array
        // must be at least as long as the item list, because position indexes it directly.
        if (null != checkedItems) {
            ((PopupDialog)dialog).listView.setItemChecked(position, checkedItems[position]);
        }
        return view;
    }
}
