/*
 * Keeps the picker's selected tag names in step with its search box. After each edit, the trimmed
 * text is split on commas to form the selection, and the picker then refreshes its checked items.
 */
package com.sollato.tablet.enclipper;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.ArrayList;

class TagSearchWatcher implements TextWatcher {
    final TagPicker owner;

    TagSearchWatcher(TagPicker selector) {
        owner = selector;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        String input = owner.searchBox.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            ArrayList<String> splits = ClipUtils.splitCommas(input);
            // If splitting returns null, the previous selection stays in place.
            if (splits != null) {
                owner.selectedTagNames = splits;
            }
        } else {
            // Blank input empties the existing list in place rather than replacing it with a new
            // one.
            owner.selectedTagNames.removeAll(owner.selectedTagNames);
        }
        owner.updateCheckedItems();
    }
}
