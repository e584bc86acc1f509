package com.sollato.tablet.enclipper;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.edam.type.Notebook;

/**
 * A tap on a notebook picks it for the note, remembers it for the next clip and returns to the
 * form.
 */
class TagPanelItemListener implements AdapterView.OnItemClickListener {
    final EvernoteSaver saver;

    TagPanelItemListener(EvernoteSaver saver) {
        this.saver = saver;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        saver.tagPanel.setSelectedIndex(position);
        Notebook notebook = saver.tagPanel.getSelectedNotebook();
        saver.formView.setNotebook(notebook);
        NotebookPrefs.getInstance().saveSelectedNotebook(saver.context, notebook.getGuid(),
                notebook.getName());
        saver.showForm();
    }
}
