/*
 * Builds the gesture settings list: five fixed rows followed by one row per gesture entry from
 * GestureManager. Positions 0 and 4 are section titles. Positions 1 to 3 are switches for enabling
 * gestures, drawing the trail and showing tips. Positions from 5 on map to an entry at the
 * position minus 5. Each switch writes to the activity's browserSettings through its own listener,
 * which then calls notifyDataSetChanged on the activity's adapter; that override also refreshes
 * the activity's gestureCount. Entries are fetched from GestureManager on each call, not cached
 * here.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.widget.YesOrNoButton;

class GestureMenuAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    final GestureActivity activity;

    public GestureMenuAdapter(GestureActivity a, Context context) {
        activity = a;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public int getCount() {
        // five title and switch rows precede the gesture entries
        return GestureManager.getGestureEntries(activity).size() + 5;
    }

    @Override
	public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Returns null for the five fixed rows. Example: position 7 returns entry 2 of the list.
     */
    public GestureEntry getEntry(int position) {
        if (position < 5)
            return null;

        return (GestureEntry) GestureManager.getGestureEntries(activity).get(position - 5);
    }

    @Override
	public long getItemId(int position) {
        return 0;
    }

    /**
     * These are the row kinds. getViewTypeCount returns 3 to match them, so the list only recycles
     * a convertView into a row of the same kind.
     */
    private static final int TITLE_VIEW = 0;
    private static final int SWITCH_VIEW = 1;
    private static final int ITEM_VIEW = 2;

    @Override
	public int getItemViewType(int position) {
        int viewType;
        switch (position) {
        case 0:
        case 4:
            viewType = TITLE_VIEW;
            break;

        case 1:
        case 2:
        case 3:
            viewType = SWITCH_VIEW;
            break;

        default:
            viewType = ITEM_VIEW;
            break;
        }

        return viewType;
    }

    @Override
	public int getViewTypeCount() {
        return 3;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        View view = null;

        if (type == TITLE_VIEW) {
            TextView tv;
            // Position 0 uses the managed-gestures title and position 4 uses the add-gesture
            // title.
            int strId = (position == 0) ? R.string.managed_gestures_title
                    : R.string.add_gesture_title;
            if(convertView == null) {
                tv = new TextView(activity);
                view = tv;
            } else {
                tv = (TextView)convertView;
                view = tv;
            }
            if(position == 4) {
                // Appends the maximum_gestures string, formatted with
                // GestureManager.maxGestureCount and wrapped in parentheses, after the add-gesture
                // title.
                String temp = activity.getText(strId) + " (" + activity.getString(R.string.maximum_gestures, GestureManager.maxGestureCount) + ")";
                tv.setText(temp);
            } else {                
                tv.setText(strId);
            }
            tv.setTextColor(activity.textColor);
            tv.setTextSize(16);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Left padding of 6 dp, converted to pixels and truncated. At density 1.5 it is 9 px;
            // at density 2.0 it is 12 px.
            int paddingLeft = (int)(6*dm.density);
            tv.setPadding(paddingLeft, 0, 0, 0);

            tv.setBackgroundDrawable(activity.tabBackground);
        } else if (type == SWITCH_VIEW) {
            LinearLayout sv;

            if(convertView == null) {
                sv = (LinearLayout) mInflater.inflate(
                        R.layout.history_item_label, null);
                view = sv;
            } else {
                sv = (LinearLayout)convertView;
                view = sv;
            }

            TextView title = (TextView) sv
                    .findViewById(R.id.history_item_label_title);
            YesOrNoButton toggleButton = (YesOrNoButton) sv
                    .findViewById(R.id.history_item_label_button);

            // The tips and trail switches are greyed out and disabled while gestures are off. The
            // enable switch at position 1 is always active and accent-colored.
            if (position == 3) {
                title.setText(R.string.gesture_tips);
                title.setTextColor(activity.browserSettings
                        .isGestureEnabled() ? activity.accentColor
                        : activity.secondaryColor);

                toggleButton
                        .setYesNoEnabled(activity.browserSettings.isGestureEnabled());
                toggleButton.setStatus(activity.browserSettings.isGestureTips());
                // The listener is chosen by position on every bind, because a recycled switch row
                // can move between the three positions.
                toggleButton.setYesOrNoListener(new GestureToggleListener(this));
            } else if (position == 2) {
                title.setText(R.string.draw_trail);
                title.setTextColor(activity.browserSettings
                        .isGestureEnabled() ? activity.accentColor
                        : activity.secondaryColor);

                toggleButton
                        .setYesNoEnabled(activity.browserSettings.isGestureEnabled());
                toggleButton.setStatus(activity.browserSettings
                        .isGestureTrail());
                toggleButton.setYesOrNoListener(new GestureEnableToggleListener(this));
            } else {
                title.setText(R.string.enable_gestures_title);
                title.setTextColor(activity.accentColor);

                toggleButton.setYesNoEnabled(true);
                toggleButton.setStatus(activity.browserSettings
                        .isGestureEnabled());
                toggleButton.setYesOrNoListener(new GestureDefaultToggleListener(this));
            }

            ThemeManager tm = ThemeManager.getInstance();
            BoatTheme currTheme = tm.getCurrentTheme();
            // The theme is reapplied only when ThemeManager.isNotSameTheme reports that the
            // button's tag differs from the current theme. This skips work for rows that are
            // already themed.
            if (ThemeManager.isNotSameTheme(currTheme, toggleButton.getTag())) {
                toggleButton.applyTheme(currTheme);
            }
        } else {
            TextView tv;
            if(convertView == null) {
                tv = (TextView)mInflater.inflate(R.layout.select_list_item, parent, false);
                view = tv;
            } else {
                tv = (TextView)convertView;
                view = tv;
            }
    
            // Positions reaching this branch are at least 5, so getEntry returns a gesture entry
            // here.
            GestureEntry entry = getEntry(position);
    
            tv.setText(entry.getLabel());
            // The entry's icon is built from the activity's item padding and background color and
            // is placed to the left of the label.
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    entry.getIcon(activity.getItemPadding(), activity.getBgColor()), null,
                    null, null);
            tv.setTextColor(activity.accentColor);
        }

        return view;
    }

    @Override
	public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Keeps the activity's gestureCount equal to the entry list size after every refresh,
        // including refreshes triggered by the switch listeners.
        activity.gestureCount = GestureManager.getGestureEntries(activity).size();
    }
}
