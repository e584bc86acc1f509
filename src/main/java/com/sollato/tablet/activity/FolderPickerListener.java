package com.sollato.tablet.activity;

import com.sollato.tablet.widget.PickerCallback;

/**
 * Hands the download folder picked in the preferences to the download row.
 */
class FolderPickerListener implements PickerCallback {
    final PreferencesActivity activity;

    FolderPickerListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int requestCode, String result) {
        activity.updateDownloadDir(requestCode, result);
    }
}
