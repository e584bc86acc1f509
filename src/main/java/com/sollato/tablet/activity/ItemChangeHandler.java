package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollato.tablet.widget.OnStateChangeListener;

/**
 * Saves a preference row's switch when it is flipped. The row is the one holding the switch in
 * the list on screen: the autofit sub-list or the category list.
 */
class ItemChangeHandler implements OnStateChangeListener {
    final PreferencesActivity activity;

    ItemChangeHandler(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View v, Boolean isON) {
        ListView list = activity.prefIndex == activity.viewFlipper.getDisplayedChild()
                ? activity.prefList : activity.categoryList;
        int position = list == null ? AdapterView.INVALID_POSITION : list.getPositionForView(v);
        if (position != AdapterView.INVALID_POSITION) {
            activity.setBooleanPref(position, isON);
        }
    }
}
