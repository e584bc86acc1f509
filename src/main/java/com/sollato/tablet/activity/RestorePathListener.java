/*
 * Picker callback that accepts only type 1 results with a non-empty path. It copies the path into
 * the fragment's path field, then calls dismissAll on the picker.
 */
package com.sollato.tablet.activity;

import android.text.TextUtils;

import com.sollato.tablet.widget.PickerCallback;

class RestorePathListener implements PickerCallback {
    final RestoreFragment fragment;

    RestorePathListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int type, String data) {
        if (1 == type && !TextUtils.isEmpty(data)) {
            fragment.pathText.setText(data);
            fragment.pathDialog.dismissAll();
        }
    }
}
