/*
 * Feeds a NotebookPicker's notebooks into its ListView. Every call reads owner.notebooks, so the
 * adapter holds no list of its own and shows whichever list the picker currently stores.
 */
package com.sollato.tablet.enclipper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evernote.edam.type.Notebook;

class NotebookAdapter extends BaseAdapter {
    final NotebookPicker owner;
    NotebookAdapter(NotebookPicker owner) {
        this.owner = owner;
    }
    @Override
    public Object getItem(int position) {
        return getNotebook(position);
    }

    @Override
    public int getCount() {
        return owner.notebooks.size();
    }
    
    public Notebook getNotebook(int position) {
        return owner.notebooks.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return (long)position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView item;
        // Reuses the recycled row when one is given. Otherwise it inflates a new CheckedTextView
        // row using the owner root's context.
        if(convertView == null) {
            item = (CheckedTextView)LayoutInflater.from(owner.root.getContext()).inflate(2130903120, null);
        } else {
            item = (CheckedTextView)convertView;
        }
        Notebook nb = owner.notebooks.get(position);
        item.setText(nb.getName());
        return item;
    }
}
