/*
 * Array adapter for the help list that decorates each row built by the base adapter. Each row gets
 * a left icon chosen by position, the terms icon on its right, the activity's content padding and
 * its accent color.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;

import java.util.List;

class HelpListAdapter extends ArrayAdapter<String> {
    final HelpActivity activity;

    HelpListAdapter(HelpActivity act, Context context, int resource,
            int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        activity = act;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills in the string, so only decoration
        // is added here.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.title);
            if (tv != null) {
                Drawable leftDrawable = null;
                switch (position) {
                // Positions 5 and 6 always show privacy and social icons. If update_index is 5 or
                // 6, the new badge does not appear.
                case 5:
                    leftDrawable = activity.privacyIcon;
                    break;
                case 6:
                    leftDrawable = activity.socialIcon;
                    break;
                default:
                    // Example: with update_index 2, row 2 shows newBadgeIcon, while rows 0, 1, 3
                    // and 4 show no left icon.
                    if (position == activity.update_index) {
                        leftDrawable = activity.newBadgeIcon;
                    }
                    break;
                }
                // Both drawables are set on every bind, and the left one is null when no icon
                // applies. A recycled row therefore never keeps another position's badge.
                tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        activity.termsIcon, null);

                tv.setPadding(activity.contentPadding, 0, 0, 0);
                tv.setTextColor(activity.accentColor);
            }
        }

        return view;
    }
}
