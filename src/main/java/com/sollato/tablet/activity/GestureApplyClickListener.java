/*
 * Click handler that closes its dialog, turns gestures on in BrowserSettings and refreshes the
 * gesture list. It then either opens the editor prefilled from an existing entry or starts adding
 * a new gesture.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.widget.PopupDialog;

class GestureApplyClickListener implements View.OnClickListener {
    final GestureActivity activity;
    final PopupDialog dialog;
    final boolean openFolder;
    final GestureEntry item;

    GestureApplyClickListener(GestureActivity activity, PopupDialog dialog, boolean openFolder, GestureEntry item) {
        this.activity = activity;
        this.dialog = dialog;
        this.openFolder = openFolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BrowserSettings.getInstance().setGestureEnabled(activity, true);
        activity.adapter.notifyDataSetChanged();
        // When openFolder is true, item must be non-null because its id, action, URL and label
        // prefill the editor.
        if (openFolder) {
            activity.openCreateGesture(item.getGestureId(), item.getActionId(), item.getUrl(), item.getLabel());
        } else {
            activity.onAddGesture();
        }
    }
}
