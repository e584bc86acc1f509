/*
 * Handles taps on the gesture list according to the adapter's view type for the tapped row. The
 * toggle row flips its yes/no button. A gesture row opens the editor when gestures are enabled,
 * and otherwise shows the edit dialog for that entry. Taps on rows of any other view type are
 * ignored.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollato.tablet.R;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.widget.YesOrNoButton;

class GestureItemClickListener implements AdapterView.OnItemClickListener {
    final GestureActivity activity;

    GestureItemClickListener(GestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(activity.adapter.getItemViewType(position)) {
            case 1: { // the on/off toggle row
                ViewGroup vg = (ViewGroup)view;
                // The button is looked up inside the tapped row view, so the toggle row's layout
                // must contain this id or the toggle call fails.
                YesOrNoButton yesOrNo = (YesOrNoButton)vg.findViewById(R.id.history_item_label_button);
                yesOrNo.toggle();
                break;
            }
            case 2: { // a gesture row
                GestureEntry item = activity.adapter.getEntry(position);
                if (activity.browserSettings.isGestureEnabled()) {
                    activity.openCreateGesture(item.getGestureId(), item.getActionId(), item.getUrl(), item.getLabel());
                } else {
                    activity.showEditDialog(true, item);
                }
                break;
            }
            default:
                break;
        }
    }
}
