/*
 * Any click on its view calls PreferencesActivity.showFolderPicker, whatever view was clicked.
 */
package com.sollato.tablet.activity;

import android.view.View;

class DownloadRowClickListener implements View.OnClickListener {
    final PreferencesActivity activity;

    DownloadRowClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFolderPicker();
    }
}
