/*
 * Routes each click from the clip form by view id. The notebook label and icon hide the keyboard,
 * save the form height and switch the animator to a picker, filling it from cached
 * EvernoteSelection lists or starting a load. The option views flip privacy, and save, cancel and
 * the link close the saver through its callback. It works directly on the saver's package-private
 * fields, so the saver must not have been cleaned up when a click arrives.
 */
package com.sollato.tablet.enclipper;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;
import com.evernote.edam.type.Notebook;

import java.util.HashMap;

class SaverClickListener implements View.OnClickListener {
    final EvernoteSaver saver;

    SaverClickListener(EvernoteSaver saver) {
        this.saver = saver;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The notebook label opens the NotebookPicker held in tagPanel.
        case R.id.clip_in_notebook_name: {
            saver.formView.hideKeyboard();
            // The height is saved before wrap-content is set, so showForm can restore it.
            saver.saveFormHeight();
            saver.wrapFormHeight();
            saver.showTagPanel();
            // A null static list means nothing is loaded yet: a load starts unless one is running,
            // and a loading text is shown meanwhile.
            if (EvernoteSelection.notebooks == null) {
                if (!saver.isNotebookTaskRunning()) {
                    saver.notebookTask = new NotebookListTask(saver);
                    if (ClipUtils.isHoneycombOrLater()) {
                        saver.notebookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        saver.notebookTask.execute();
                    }
                }
                saver.tagPanel.setEmptyText(saver.context.getString(R.string.clip_loading));
            } else {
                saver.tagPanel.setNotebooks(EvernoteSelection.notebooks);
                saver.tagPanel.restoreSelection();
            }
            saver.animator.setDisplayedChild(saver.tagPanelIndex);
            break;
        }
        // The notebook icon opens the TagPicker held in notebookPanel.
        case R.id.clip_notebook_icon: {
            saver.formView.hideKeyboard();
            saver.saveFormHeight();
            saver.wrapFormHeight();
            saver.showNotebookPanel();
            if (EvernoteSelection.tags == null) {
                if (!saver.isTagTaskRunning()) {
                    saver.tagTask = new TagListTask(saver);
                    if (ClipUtils.isHoneycombOrLater()) {
                        saver.tagTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        saver.tagTask.execute();
                    }
                }
                saver.notebookPanel.setEmptyText((CharSequence) saver.context.getString(R.string.clip_loading));
            } else {
                saver.notebookPanel.setTags(EvernoteSelection.tags);
                // With tags cached, the form's title text decides the selection: an empty title
                // resets it, and any other text filters the list by that text.
                String origTitle = saver.formView.getTitle();
                if (TextUtils.isEmpty(origTitle)) {
                    saver.notebookPanel.resetSelection();
                } else {
                    saver.notebookPanel.filterTags(origTitle);
                }
            }
            saver.animator.setDisplayedChild(saver.notebookPanelIndex);
            break;
        }

        case R.id.clip_in_private_private: {
            saver.formView.setPrivate(true);
            break;
        }

        case R.id.clip_in_private_public: {
            saver.formView.setPrivate(false);
            break;
        }

        // When canStartClip returns false, the break skips onSaverClosed and cleanup, so the form
        // stays open.
        case R.id.clip_save: {
            saver.formView.hideKeyboard();
            if (saver.callback != null) {
                if (!saver.callback.canStartClip()) {
                    Logger.info("ensaver", "not ready to launch clipping, hold on");
                    break;
                }
                // onSaverClosed runs first and clears the clipper's pending selection;
                // onSelectionReady then sets the new one.
                saver.callback.onSaverClosed();

                // The fields are copied across names: the address field goes to title, the title
                // field to tagNames, the tags field to comments, and the private option to
                // needsUpload.
                EvernoteSelection result = new EvernoteSelection();
                result.title = saver.formView.getUrl();
                Notebook notebook = saver.formView.getNotebook();
                // The chosen Notebook's guid is used when there is one; otherwise the guid saved
                // in NotebookPrefs is used.
                if (notebook != null) {
                    result.url = notebook.getGuid();
                } else {
                    result.url = NotebookPrefs.getInstance().getSelectedGuid();
                }
                result.tagNames = saver.formView.getTitle();
                result.comments = saver.formView.getTags();
                result.needsUpload = saver.formView.isPrivate();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("state", "clipper");
                StatsReporter.reportEvent(saver.context, "en_clipper", map);

                saver.callback.onSelectionReady(result);
            }
            // cleanup runs after onSelectionReady, and also when callback is null.
            saver.cleanup();
            break;
        }

        case R.id.clip_cancel: {
            if (saver.callback != null) {
                saver.callback.onSaverClosed();
            }
            saver.cleanup();
            break;
        }

        // The link closes the form and asks for logout but does not call cleanup, unlike save and
        // cancel.
        case R.id.clip_logout: {
            if (saver.callback != null) {
                saver.callback.onSaverClosed();
                saver.callback.onLogoutRequested();
            }
            break;
        }

        default:
            break;
        }
    }
}
