/*
 * Toggles the tapped tag's name in the owner's selectedTagNames and rewrites the search box with
 * the comma-joined selection. The owner's text watcher is detached during that edit, so the change
 * is not handled as typing.
 */
package com.sollato.tablet.enclipper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

class TagItemClickListener implements AdapterView.OnItemClickListener {
    final TagPicker owner;
    
    TagItemClickListener(TagPicker owner) {
        this.owner = owner;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView item = (CheckedTextView)view;

        owner.searchBox.removeTextChangedListener(owner.textWatcher);

        if (owner.selectedTagNames.contains(item.getText().toString())) {
            owner.selectedTagNames.remove(item.getText().toString());
        } else {
            owner.selectedTagNames.add(item.getText().toString());
        }

        owner.setSearchText(ClipUtils.joinWithCommas(owner.selectedTagNames));

        owner.searchBox.addTextChangedListener(owner.textWatcher);

        // Closes the soft keyboard after each toggle.
        owner.hideKeyboard();
    }
}
