/*
 * Feeds the URL list dialog's list from the dialog's urls, showing at most the first six as text
 * rows inflated from page_title_item.
 */
package com.sollato.tablet.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;

//==============================================================================
class RecentItemsAdapter extends BaseAdapter {
    final UrlListDialog dialog;
    RecentItemsAdapter (UrlListDialog dialog) {
        this.dialog = dialog;
    }


    //==============================================================================
    @Override
    public int getCount() {
        // Capped at 6: with 10 urls only positions 0 to 5 are ever requested, with 4 urls all four
        // are.
        return Math.min(dialog.urls.size(), 6);
    }

    @Override
    public Object getItem(int position) {
        return dialog.urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place, not the URL in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;

        if (convertView != null) {
            // Recycled rows are cast straight to TextView, so the row layout's root has to be a
            // TextView.
            tv = (TextView) convertView;
        } else {
            tv = (TextView)LayoutInflater.from(dialog.activity).inflate(R.layout.page_title_item, null);
            // Only freshly inflated rows get the minimum width; recycled rows already carry it.
            tv.setMinWidth(dialog.contentWidth);
        }

        tv.setText(dialog.urls.get(position));

        return tv;
    }
}
