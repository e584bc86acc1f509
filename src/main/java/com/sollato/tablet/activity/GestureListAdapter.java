/*
 * Adapter for a dropdown of URL suggestions backed by the activity's suggestionCursor. The field
 * is read afresh on every call, so a newly set cursor takes effect. Each row shows the title and
 * URL with one of two icons, chosen by a flag column. applyTheme supplies the icons and text color
 * and must run before rows are bound.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;

class GestureListAdapter extends BaseAdapter {
    final GetGestureForUrlActivity activity;
    LayoutInflater inflater;
    Drawable defaultIcon;
    Drawable selectedIcon;
    /**
     * Until applyTheme runs, both icons are null and textColor is 0, which paints fully
     * transparent text.
     */
    int textColor;

    public GestureListAdapter(GetGestureForUrlActivity act, Context context) {
        activity = act;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null cursor means there are no suggestions yet, so the list is empty.
        return activity.suggestionCursor == null ? 0 : activity.suggestionCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when none is recycled. bindView overwrites all three
            // views, so a reused row shows no stale data.
            convertView = inflater
                    .inflate(R.layout.gesture_for_url_dropdown_item,
                            parent, false);
        }

        bindView(position, convertView);

        return convertView;
    }

    private void bindView(int position, View view) {
        TextView titleview = (TextView) view.findViewById(R.id.title);
        TextView urlview = (TextView) view.findViewById(R.id.url);
        ImageView iconview = (ImageView) view.findViewById(R.id.btn_star);

        titleview.setTextColor(textColor);
        urlview.setTextColor(textColor);

        // Positions map one to one onto cursor rows. The cursor is moved before each read because
        // rows can be bound in any order.
        activity.suggestionCursor.moveToPosition(position);
        // Column 1 is the title and column 2 the URL. A value of 1 in column 3 picks selectedIcon;
        // any other value picks defaultIcon.
        String title = activity.suggestionCursor.getString(1);
        String url = activity.suggestionCursor.getString(2);
        titleview.setText(title);
        urlview.setText(url);

        if (activity.suggestionCursor.getInt(3) == 1)
            iconview.setImageDrawable(selectedIcon);
        else
            iconview.setImageDrawable(defaultIcon);
    }

    public void applyTheme(BoatTheme theme) {
        defaultIcon = theme.getDrawable(R.drawable.ic_addons_empty);
        selectedIcon = theme.getDrawable(R.drawable.ic_bookmark_tab_bookmarks_on_holo_dark);
        textColor = theme.getColor(R.color.url_dropdown_text_color);
    }
}
