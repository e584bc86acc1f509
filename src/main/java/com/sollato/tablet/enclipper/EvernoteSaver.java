/*
 * Runs the clip form inside a ViewAnimator that holds the form and two pickers added on demand,
 * and switches between them by child index. startSave fills the form and starts background tasks
 * that list notebooks and tags, skipping either one that is already running. It then hands the
 * animator to the SaverCallback to show. SaverClickListener drives the panel switching through the
 * package-private fields and the height helpers, and cleanup cancels running tasks and drops the
 * context, session, views and callback.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.sollato.tablet.util.Logger;
import com.evernote.client.oauth.android.EvernoteSession;
import com.evernote.edam.notestore.NoteStore;

public class EvernoteSaver {
    /**
     * Most fields are package-private so SaverClickListener can reach them.
     */
    EvernoteSession session;
    Context context;
    SaverCallback callback;
    ViewAnimator animator;

    ClipFormView formView;
    /**
     * Child index in the animator, or -1 before the view is added.
     */
    int formIndex = -1;
    /**
     * Pixel height of the form saved before a panel is shown; 0 means none was saved, and
     * restoreFormHeight then changes nothing.
     */
    private int formHeight = 0;

    /**
     * Holds a NotebookPicker, added the first time showTagPanel runs.
     */
    NotebookPicker tagPanel;
    int tagPanelIndex = -1;

    /**
     * Holds a TagPicker, added the first time showNotebookPanel runs.
     */
    TagPicker notebookPanel;
    int notebookPanelIndex = -1;

    /**
     * Next free child index: each view added takes it and then raises it, so the form gets 0, the
     * first panel opened gets 1 and the other gets 2.
     */
    private int childCount = 0;

    NotebookListTask notebookTask;
    TagListTask tagTask;

    NoteStore.Client noteStore;

    /**
     * A null callback raises AssertionError before any state is changed.
     */
    public void startSave(Context context, EvernoteSession session, String title,
            String url, boolean isMore, SaverCallback callback) {
        if (callback == null) {
            throw new AssertionError("cannot work with null saver client");
        }

        this.context = context;
        this.session = session;
        this.callback = callback;

        // Each call makes a new animator.
        animator = new ViewAnimator(context);
        initForm(title, url, isMore);
        // On Honeycomb or later the tasks go to the thread pool so both lists can load at the same
        // time; older versions use plain execute.
        if (!isNotebookTaskRunning()) {
            notebookTask = new NotebookListTask(this);
            if (ClipUtils.isHoneycombOrLater()) {
                notebookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                notebookTask.execute();
            }
        }

        if (!isTagTaskRunning()) {
            tagTask = new TagListTask(this);
            if (ClipUtils.isHoneycombOrLater()) {
                tagTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                tagTask.execute();
            }
        }
        // The animator is handed over last, after the form and tasks are set up.
        this.callback.showSaverView(animator);
    }

    private void initForm(String title, String url, boolean isMore) {
        if (formView == null) {
            formView = new ClipFormView(context);
            formView.setClickListener(new SaverClickListener(this));
            formIndex = childCount;
            animator.addView(formView.getView(), formIndex, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            childCount++;
        }
        // The title argument is written to the address field and the url argument to the tags
        // field, then the link is shown or hidden by isMore.
        formView.setUrl(title);
        formView.setTags(url);
        formView.setLinkVisible(isMore);

        // A saved notebook name is shown only when both its guid and name are non-empty. No
        // Notebook object is set here, so getNotebook stays null and a save falls back to the
        // saved guid.
        NotebookPrefs prefs = NotebookPrefs.getInstance();
        prefs.load(context);
        String guid = prefs.getSelectedGuid();
        String name = prefs.getSelectedName();
        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(name)) {
            formView.setNotebookName(name);
        }
    }

    /**
     * Records the form's laid-out height, which is 0 before layout.
     */
    final void saveFormHeight() {
        if (null != formView && null != formView.getView()) {
            formHeight = formView.getView().getHeight();
        }
    }

    /**
     * Acts only when a height was saved, fixing the animator at that height instead of
     * wrap-content.
     */
    final void restoreFormHeight() {
        if (0 != formHeight) {
            ViewGroup.LayoutParams lp = animator.getLayoutParams();
            lp.height = formHeight;
            animator.setLayoutParams(lp);
        }
    }

    /**
     * Lets the animator size to its content while a panel shows; saveFormHeight runs first so
     * showForm can undo this.
     */
    final void wrapFormHeight() {
        ViewGroup.LayoutParams lp = animator.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animator.setLayoutParams(lp);
    }

    /**
     * Adds the NotebookPicker on the first call at the next child index, and resizes its list on
     * every call; switching the shown child is left to the caller.
     */
    final void showTagPanel() {
        if (tagPanel == null) {
            tagPanel = new NotebookPicker(context);
            tagPanel.setButtonListener(new TagPanelButtonListener(this));
            tagPanel.setItemClickListener(new TagPanelItemListener(this));
            tagPanelIndex = childCount;
            animator.addView(tagPanel.getView(), tagPanelIndex, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            childCount++;
        }
        tagPanel.resizeList();
    }

    /**
     * Back from a panel to the form, at the height it had before.
     */
    final void showForm() {
        // Height is restored before the child switches, so the form reappears at its earlier size.
        restoreFormHeight();
        animator.setDisplayedChild(formIndex);
    }

    /**
     * Creates the note store client from the session once and reuses it; this needs a session, so
     * it cannot run after cleanup.
     */
    final void ensureNoteStore() {
        if (noteStore == null) {
            noteStore = session.createNoteStore();
        }
    }

    final void showNotebookPanel() {
        if (notebookPanel == null) {
            notebookPanel = new TagPicker(context);
            notebookPanel.setButtonListener(new NotebookPanelButtonListener(this));
            notebookPanelIndex = childCount;
            animator.addView(notebookPanel.getView(), notebookPanelIndex, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            childCount++;
        }
        notebookPanel.resizeList();
    }

    /**
     * PENDING and RUNNING both count as running; only FINISHED counts as done.
     */
    private boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        return task != null && AsyncTask.Status.FINISHED != task.getStatus();
    }

    final boolean isNotebookTaskRunning() {
        return isTaskRunning(notebookTask);
    }

    final boolean isTagTaskRunning() {
        return isTaskRunning(tagTask);
    }

    /**
     * The callback is told first, because cleanup sets callback to null.
     */
    public void cancelSave() {
        Logger.info("ensaver", "cancelEvernoteSaver");

        if (callback != null) {
            callback.onSaverClosed();
        }
        cleanup();
    }

    /**
     * cancel(true) may interrupt the task threads.
     */
    final void cleanup() {
        Logger.info("ensaver", "cleanup");
        if (isNotebookTaskRunning()) {
            Logger.info("ensaver", "cancel list notebook task");
            notebookTask.cancel(true);
        }

        if (isTagTaskRunning()) {
            Logger.info("ensaver", "cancel list tag task");
            tagTask.cancel(true);
        }
        context = null;
        session = null;
        // resetViews also empties and drops the animator.
        resetViews();
        callback = null;
    }

    private void resetViews() {
        formView = null;
        formIndex = -1;
        tagPanel = null;
        tagPanelIndex = -1;
        notebookPanel = null;
        notebookPanelIndex = -1;
        // Resetting the counter lets the next set of views start again at index 0.
        childCount = 0;
        if (animator != null) {
            animator.removeAllViews();
            animator = null;
        }
    }
}
