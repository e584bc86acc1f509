/*
 * Item click listener that passes every list click, with its parent, view, position and id,
 * unchanged to the activity's onHelpItemClick.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final HelpActivity activity;

    HelpItemClickListener(HelpActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        activity.onHelpItemClick(parent, view, pos, id);
    }
}
