package com.sollato.tablet.enclipper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;
import com.evernote.edam.type.Tag;

import java.util.List;

/**
 * Lists the account's tags, keeps them in EvernoteSelection and fills the tag panel if it is
 * open, checking the tags already typed in the form. A failure leaves a message in the panel.
 */
class TagListTask extends AsyncTask<Void, Void, List<Tag>> {
    final EvernoteSaver saver;

    TagListTask(EvernoteSaver saver) {
        this.saver = saver;
    }

    @Override
    protected List<Tag> doInBackground(Void... params) {
        try {
            // the note store client is shared with NotebookListTask and is not thread safe
            synchronized (saver) {
                saver.ensureNoteStore();
                return saver.noteStore.listTags(saver.session.getAuthToken());
            }
        } catch (Exception e) {
            Logger.error("ensaver", "list tags failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Tag> tags) {
        if (tags != null) {
            EvernoteSelection.tags = tags;
        }
        if (saver.notebookPanel == null) {
            return;
        }
        if (tags == null) {
            saver.notebookPanel.setEmptyText(saver.context.getString(R.string.loading_fail));
            return;
        }
        saver.notebookPanel.setTags(tags);
        String typed = saver.formView.getTitle();
        if (TextUtils.isEmpty(typed)) {
            saver.notebookPanel.resetSelection();
        } else {
            saver.notebookPanel.filterTags(typed);
        }
    }
}
