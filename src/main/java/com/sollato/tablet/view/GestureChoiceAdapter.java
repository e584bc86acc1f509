/*
 * List adapter over the GestureEntry choices shown for MyOverlayView. Each row is a single
 * TextView that shows the entry's label with its icon on the left; the icon is built from the
 * overlay's thumbnail inset and gesture colour. Rows are reused through convertView, and
 * GestureChoiceClickListener reads entries back by position through getEntry.
 */
package com.sollato.tablet.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.gesture.GestureEntry;

import java.util.ArrayList;

class GestureChoiceAdapter extends BaseAdapter {

    final MyOverlayView overlay;
    private ArrayList<GestureEntry> entries;

    public GestureChoiceAdapter(MyOverlayView myoverlayview, ArrayList arraylist) {
        overlay = myoverlayview;
        entries = arraylist;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public GestureEntry getEntry(int i) {
        return entries.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so a row is told apart only by its position.
        return 0L;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        View entryView = null;
        if (convertView == null) { 
        	entryView = LayoutInflater.from(overlay.activity).inflate(2130903089, viewgroup, false);
        } else
        	entryView = convertView;
        
        GestureEntry gestureentry = getEntry(i);
        ((TextView)entryView).setText(gestureentry.getLabel());
        ((TextView)entryView).setCompoundDrawablesWithIntrinsicBounds(gestureentry.getIcon(overlay.getThumbnailInset(), overlay.getGestureColor()), null, null, null);
        ((TextView)entryView).setTextColor(overlay.activity.getResources().getColor(2131361886));
        return entryView;
    }
}
