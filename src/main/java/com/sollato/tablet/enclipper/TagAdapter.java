/*
 * Adapts the picker's tag list for a list view, showing each tag's name in a checked text row;
 * this adapter sets only the text, not the checked state.
 */
package com.sollato.tablet.enclipper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sollato.tablet.R;
import com.evernote.edam.type.Tag;

class TagAdapter extends BaseAdapter {
    final TagPicker owner;

    TagAdapter(TagPicker selector) {
        owner = selector;
    }

    @Override
    public int getCount() {
        return owner.tags.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Tag, so getItem gives no direct access to the Tag
        // object.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView;
        // Reuses a recycled row when one is passed in and inflates a new row only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.root.getContext());
            textView = (CheckedTextView)inflater.inflate(
                    R.layout.clip_notebook_selector_item, null);
        } else {
            textView = (CheckedTextView) convertView;
        }

        Tag tag = owner.tags.get(position);
        textView.setText(tag.getName());

        return textView;
    }
}
