/*
 * Handles a history row's star toggle: inside a ComboActivity with no active ad page it silently
 * sets the star back to its previous state and passes the row's name, URL and new checked state to
 * the activity; otherwise it does nothing.
 */
package com.sollato.tablet.bookmark;

import android.content.Context;
import android.widget.CompoundButton;

import com.sollato.tablet.activity.ComboActivity;

class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HistoryUIItem item;

    HistoryItemCheckListener(HistoryUIItem item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context ctx = item.getContext();
        if (ctx instanceof ComboActivity) {
            ComboActivity activity = (ComboActivity) ctx;
            if (activity.isAdPageActive()) {
                return;
            } else {
                item.setIsBookmark(!isChecked);
                activity.setAdPageDetails(item.getName(), item.url, isChecked);
            }
        }
    }
}
