/*
 * Forwards each item click of the list it is attached to into
 * PreferencesActivity.onCategoryItemSelected, passing parent, row view, position and id unchanged.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final PreferencesActivity activity;

    CategoryItemClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onCategoryItemSelected(parent, view, position, id);
    }
}
