/*
 * Forwards each item click of the list it is attached to into
 * PreferencesActivity.onPrefItemSelected, passing parent, row view, position and id unchanged.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class PrefItemClickListener implements AdapterView.OnItemClickListener {
    final PreferencesActivity activity;

    PrefItemClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onPrefItemSelected(parent, view, position, id);
    }
}
