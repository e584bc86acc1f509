/*
 * Maps a pick in a list dialog to a new gesture. The picked index selects an action id from
 * choices, and the editor opens with a fresh gesture id, no URL and a label derived from that
 * action.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.widget.OnButtonClickListener;

class GestureChoiceClickListener implements OnButtonClickListener {
    final GestureActivity activity;
    final int[] choices;

    GestureChoiceClickListener(GestureActivity activity, int[] choices) {
        this.activity = activity;
        this.choices = choices;
    }

    @Override
    public boolean onClick(DialogInterface dialog, int which) {
        activity.openCreateGesture(GestureManager.getNextGestureId(), choices[which], null,
                GestureManager.getLabel(activity, choices[which], GestureManager
                        .getActionType(choices[which]), null));
        return true;
    }
}
