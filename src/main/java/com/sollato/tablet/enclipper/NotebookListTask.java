package com.sollato.tablet.enclipper;

import android.os.AsyncTask;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;
import com.evernote.edam.type.Notebook;

import java.util.List;

/**
 * Lists the account's notebooks, keeps them in EvernoteSelection and fills the notebook panel if
 * it is open. A failure leaves a message in the panel.
 */
class NotebookListTask extends AsyncTask<Void, Void, List<Notebook>> {
    final EvernoteSaver saver;

    NotebookListTask(EvernoteSaver saver) {
        this.saver = saver;
    }

    @Override
    protected List<Notebook> doInBackground(Void... params) {
        try {
            // the note store client is shared with TagListTask and is not thread safe
            synchronized (saver) {
                saver.ensureNoteStore();
                return saver.noteStore.listNotebooks(saver.session.getAuthToken());
            }
        } catch (Exception e) {
            Logger.error("ensaver", "list notebooks failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Notebook> notebooks) {
        if (notebooks != null) {
            EvernoteSelection.notebooks = notebooks;
        }
        if (saver.tagPanel == null) {
            return;
        }
        if (notebooks == null) {
            saver.tagPanel.setEmptyText(saver.context.getString(R.string.loading_fail));
        } else {
            saver.tagPanel.setNotebooks(notebooks);
            saver.tagPanel.restoreSelection();
        }
    }
}
