/*
 * Fills a dropdown with two groups of rows. First come the built-in speed-dial sources from
 * AddSpeedDial's parallel arrays that are not already in the activity's existingUrls, then the
 * rows of the activity's suggestCursor. The constructor works out the visible built-in indexes
 * once. getCount and bindView both use getFilteredCount as the boundary between the groups:
 * positions below it map through visibleIndexes, and the rest are shifted into the cursor.
 * applyTheme must run before rows are bound, because it supplies the icons and the text color.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;

import java.util.ArrayList;

class AddSpeedDialAdapter extends BaseAdapter {
    final AddSpeedDial activity;
    LayoutInflater inflater;
    Drawable defaultIcon;
    Drawable selectedIcon;
    int textColor;

    /**
     * Holds indexes into AddSpeedDial.sourceUrls, sourceTitleIds and sourceIconIds, in array
     * order, for sources not yet in existingUrls. It is filled only in the constructor.
     */
    private ArrayList<Integer> visibleIndexes = new ArrayList<Integer>();
    /**
     * When this is non-empty, every built-in row is hidden and only cursor rows remain.
     */
    String filterText;

    public AddSpeedDialAdapter(AddSpeedDial act, Context context) {
        activity = act;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if source url exists in current speed dials
        for (int i = 0; i < AddSpeedDial.sourceUrls.length; i++) {
            boolean found = false;
            // The match ignores case, so an existing URL that differs only in letter case still
            // hides the source. Example: with sources A, B and C, and B already present,
            // visibleIndexes becomes [0, 2].
            for (int j = 0; j < act.existingUrls.size(); j++) {
                if (((String) act.existingUrls.get(j)).equalsIgnoreCase(
                        AddSpeedDial.sourceUrls[i])) {
                    found = true;
                    break;
                }
            }
            if (!found)
                visibleIndexes.add(i);
        }
    }

    public void setFilter(String filter) {
        filterText = filter;
    }

    public int getFilteredCount() {
        // Example: with 4 visible sources, a null or empty filter gives 4, and any other text
        // gives 0.
        if (TextUtils.isEmpty(filterText))
            return visibleIndexes.size();
        else
            return 0;
    }

    public int getIndex(int position) {
        // Maps a position in the built-in group to its index in the source arrays.
        return visibleIndexes.get(position);
    }

    @Override
    public int getCount() {
        // Built-in rows come first, then every cursor row. Without a cursor only built-in rows
        // count. Example: 2 visible sources and a 5-row cursor give 7.
        return activity.suggestCursor == null ? getFilteredCount() : activity.suggestCursor
                .getCount() + getFilteredCount();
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
            // A new row is inflated only when none is recycled. bindView then rewrites the title,
            // URL, icon and colors, so a reused row keeps no old values.
            convertView = inflater.inflate(
                    R.layout.gesture_for_url_dropdown_item, parent, false);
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

        if (position < getFilteredCount()) {
            titleview.setText(AddSpeedDial.sourceTitleIds[getIndex(position)]);
            urlview.setText(AddSpeedDial.sourceUrls[getIndex(position)]);
            iconview.setImageDrawable(ThemeManager.getInstance()
                    .getCurrentTheme()
                    .getDrawable(AddSpeedDial.sourceIconIds[getIndex(position)]));
        } else {
            // Cursor rows are shifted past the built-in group. Example: with 2 built-in rows,
            // position 2 reads cursor row 0.
            activity.suggestCursor
                    .moveToPosition(position - getFilteredCount());
            // Column 1 holds the title and column 2 the URL. A value of 1 in column 3 picks
            // selectedIcon; any other value picks defaultIcon.
            String title = activity.suggestCursor.getString(1);
            String url = activity.suggestCursor.getString(2);
            titleview.setText(title);
            urlview.setText(url);

            if (activity.suggestCursor.getInt(3) == 1)
                iconview.setImageDrawable(selectedIcon);
            else
                iconview.setImageDrawable(defaultIcon);
        }
    }

    public void applyTheme(BoatTheme theme) {
        defaultIcon = theme.getDrawable(R.drawable.ic_addons_empty);
        selectedIcon = theme
                .getDrawable(R.drawable.ic_bookmark_tab_bookmarks_on_holo_dark);
        textColor = theme.getColor(R.color.url_dropdown_text_color);
    }
}
