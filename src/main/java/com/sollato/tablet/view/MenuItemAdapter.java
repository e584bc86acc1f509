/*
 * Shows each context-menu label as a row of fixed height with white text and equal side padding.
 * ArrayAdapter binds the string first, and then the row's TextView is restyled.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class MenuItemAdapter extends ArrayAdapter<String> {

    final WebContextMenu menu;
    final int textHeight;
    final int textPadding;

    /**
     * i and j go to ArrayAdapter as the row layout and text view ids. k and l are the row height
     * and side padding in pixels.
     */
    MenuItemAdapter(WebContextMenu contextMenu, Context context, int i, int j,
            List<String> list, int k, int l) {
        super(context, i, j, list);
        menu = contextMenu;
        textHeight = k;
        textPadding = l;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        View view2 = super.getView(i, view, viewgroup);
        // This is the same text view id that WebContextMenu passes as j, so the restyled view is
        // the one holding the label.
        TextView textview = (TextView) view2.findViewById(0x7f0d0176);
        textview.setHeight(textHeight);
        textview.setTextColor(0xffffffff);
        textview.setPadding(textPadding, 0, textPadding, 0);
        return view2;
    }
}
