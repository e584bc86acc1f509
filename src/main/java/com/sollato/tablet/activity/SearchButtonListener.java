package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.R;

/**
 * The default and custom homepage rows: a tap picks that choice. Custom also opens the keyboard
 * on the address field.
 */
class SearchButtonListener implements View.OnClickListener {
    final PreferencesActivity activity;

    SearchButtonListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.useDefaultHomepage = v.getId() == R.id.default_search_btn;
        activity.updateHomepageRow(activity.useDefaultHomepage, activity.getHomepageText(),
                !activity.useDefaultHomepage);
    }
}
