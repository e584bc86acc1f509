/*
 * Shows, edits and reorders bookmarks in a fragment that lives in a pager of ComboActivity, and
 * ends that activity with a result when the user opens a URL or finishes inserting. onCreateView
 * picks one of two starts: an ACTION_INSERT intent opens a prefilled add-bookmark form (insert
 * mode); any other intent opens the folder stored in BrowserSettings in a draggable list.
 * viewState records the current screen: index 0 is the list, 1 the bookmark form, 2 the folder
 * picker and 3 the folder form, and mode 0, 1 or 2 means browse, sort or select while on the list.
 * Each screen is a child of contentFrame that is brought forward or hidden; after a switch,
 * updateToolbars, updateTopButtons and updateBottomButtons refresh the paging state and the two
 * button bars. Type 1 folders are written through BookmarkManager, while type 2 folders are
 * written through BookmarkUtils and then requestSync.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkFolderAdapter;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.bookmark.BookmarkFolderRef;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.firefoxsync.BookmarkUtils;
import com.sollato.tablet.firefoxsync.FirefoxSyncService;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.DragListView;
import com.sollato.tablet.widget.IndexPairFilter;
import com.sollato.tablet.widget.OnSizeListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class BookmarksFragment extends Fragment {

	/**
	 * Host activity, cast from getActivity() in onCreate. It supplies the content resolver, shows
	 * dialogs through handleItemTouch, switches pager paging and receives the final result.
	 */
	ComboActivity activity;

    /**
     * Layout inflated in onCreateView and cleared in onDestroyView; findContentViews looks up the
     * content frame and its header and footer images inside it.
     */
    private View rootView;
    /**
     * Parent of both the shared list view and the edit form. Screens are switched by changing the
     * visibility of these children and calling bringToFront, not by replacing them.
     */
    private FrameLayout contentFrame;
    private ImageView headerImage;
    private ImageView footerImage;
    /**
     * Inflated on its own in initToolbar and never added to rootView here; getBottomBar hands it
     * to whoever places it. applyThemeToBottomBar does nothing while it is null.
     */
    private LinearLayout bottomBar;
	/**
	 * Only one of the two bars is visible at a time: showBottomToolbar shows the bottom bar for
	 * browsing, and hideBottomToolbar shows this top bar for the edit, picker, sort and select
	 * screens.
	 */
	private RelativeLayout topToolbar;
	private LinearLayout bottomToolbar;
	/**
	 * Action buttons of the top bar. setTopButtons fills them for each state, and updateEditIcons
	 * also enables the right one.
	 */
	private TextView topLeftButton;
	private TextView topRightButton;
	/**
	 * Browsing buttons of the bottom bar. Their icons and labels come from applyThemeToBottomBar,
	 * and updateTopButtons sets their visibility and enabled state from the open folder.
	 */
	private TextView firstButton;
	private TextView secondButton;
	private TextView thirdButton;
	private TextView fourthButton;
	/**
	 * Fifth bottom button; updateHomeButtonIcon picks its icon.
	 */
	private TextView toggleButton;

	// main view
    private DragListView mainListView = null;
    /**
     * Adapter for the bookmark list, created on first use by ensureBookmarkAdapter. onDestroyView
     * closes its cursor and clears it.
     */
    private BookmarkAdapter bookmarkAdapter = null;

    /**
     * Last started save tasks. addFolder and addBookmark check them with
     * BrowserUtils.isTaskRunning, so a second request made while a save is running is ignored
     * rather than queued.
     */
    private SaveBookmarkTask addFolderTask;
    private BookmarkSaveTask addBookmarkTask;

    // edit view
    private ScrollView editView;
	/**
	 * Row container of the lazily inflated edit form; its rows are shown or hidden by
	 * showEditView, depending on whether a bookmark, a folder or an insert is being edited.
	 */
	private LinearLayout editContainer;
    private View nameRow;
    private View urlRow;
    private View folderRow;
    private View parentRow;
    private View actionRow;
    /**
     * Name and URL fields of the edit form. They are null until ensureEditView runs, which is why
     * isFieldFilled and hideInputMethod check for null.
     */
    EditText nameInput;
    EditText urlInput;
    private TextView folderValue;
    private TextView parentValue;
    private TextView actionLabel;


    /**
     * Adapter of the folder picker, created on the first setupSelectFolderView call and reused
     * with setFolder afterwards. handleSave and handleBack read its selected id and type.
     */
    BookmarkFolderAdapter folderAdapter;
    private DragListView secondaryListView = null;

    /**
     * Sort choice; -1 means none has been chosen. reloadFolder renumbers nothing while it is -1,
     * and showSortDialog passes it as the preselected item.
     */
    int sortOrder = -1;

	/**
	 * Handler on the creating thread; it runs the delayed keyboard and list-selection runnables.
	 */
	private android.os.Handler handler = new android.os.Handler();

	/**
	 * Set only in onCreateView, from an ACTION_INSERT intent. It changes what back, save and Enter
	 * do, making most exits cancel or finish the activity.
	 */
	private boolean insertMode;

	/**
	 * Non-null only while registered. registerRootReceiver and unregisterRootReceiver use this to
	 * avoid registering twice or unregistering a receiver that was never registered.
	 */
	private RootChangeReceiver rootChangeReceiver;


	/**
	 * One click listener is shared by all seven toolbar buttons.
	 */
	private View.OnClickListener toolbarClickListener = new BookmarkBottomBarClickListener(this);
	
    /**
     * The shared list view switches between these two listeners: setupBookmarkView installs the
     * first and setupSelectFolderView installs the second.
     */
    private AdapterView.OnItemClickListener mainItemClickListener = new BookmarkItemClickListener(this);
    private AdapterView.OnItemClickListener folderItemClickListener = new BookmarkSelectionClickListener(this);

    /**
     * titleAutoFill must be true for insertBookmark to write anything. syncEnabled makes
     * addBookmarkFromForm also add a speed-dial entry.
     */
    boolean titleAutoFill = true;
    boolean syncEnabled = false;

    // index: 0 bookmark list, 1 edit bookmark, 2 select folder, 3 edit folder
    // mode (only in the bookmark list): 0 browse, 1 sort, 2 select
    BookmarkEditState viewState;

    /**
     * Installed on the list by setupBookmarkView; both receive this fragment, so they can call
     * isSameItemType and the move methods.
     */
    private OnSizeListener dropListener = new EditDropListener(this);
    private IndexPairFilter dragFilter = new EditDragCheckListener(this);
    
    /**
     * Opens the folder the adapter reports as parent. Nothing happens when there is no adapter or
     * when getParentFolder returns null.
     */
    public void openSelectedFolder(){
        BookmarkAdapter adapter = getBookmarkAdapter();
        if (adapter != null) {
        	BookmarkFolderRef selectNode = adapter.getParentFolder();
        	if(selectNode != null){
        		openFolder(selectNode.id, selectNode.type);
        	}
        }
    }
    
    /**
     * Back handling that depends on the current screen and mode. On the folder picker it opens the
     * new-folder dialog for the selected folder instead of leaving; in list select mode it toggles
     * between select-all and clear.
     */
    final void handleBack() {
        if (insertMode) {
            if (2 == viewState.index) {
                showNameDialog(folderAdapter.getSelectedId(), folderAdapter.getSelectedType());
            } else {
                // In insert mode, any screen other than the picker cancels the activity with
                // RESULT_CANCELED.
                finishWithCancel();
            }
        } else {
            if (2 == viewState.index) {
                showNameDialog(folderAdapter.getSelectedId(), folderAdapter.getSelectedType());
            } else if (viewState.index == 0) {
                if (2 == viewState.mode) {
                    BookmarkAdapter adapter = getBookmarkAdapter();
                    if (adapter.isAllSelected()) {
                        // The button labels depend on isAllSelected, so both bars are refreshed
                        // right after the selection changes.
                        adapter.clearSelection();
                    } else {
                        adapter.selectAll();
                    }
                    updateToolbars();
                    updateBottomButtons();
                } else if (1 == viewState.mode) {
                    setBookmarkMode(0);  // just exit sort mode
                } else {
                    handleBackAction();
                }
            } else {
                handleBackAction();
            }
        }
    }

    /**
     * Save handling for each screen. In the picker it copies the chosen folder into
     * viewState.parent and returns to the form; in the forms it starts the matching save; in list
     * select mode it asks to confirm deleting the selected rows.
     */
    final void handleSave() {
        if (insertMode) {
            if (2 == viewState.index) {
                // parentNode is the same object as viewState.parent, so setting its fields changes
                // the parent that the later save code reads.
                BookmarkFolderRef parentNode = viewState.parent;
                parentNode.id = folderAdapter.getSelectedId();
                parentNode.type = folderAdapter.getSelectedType();
                // Passing null for name and URL keeps whatever the user typed; only the parent
                // label is replaced.
                fillEditFields(null, null, getFolderTitle(parentNode.id, parentNode.type));
                handleBackAction();
            } else {
                // In insert mode, saving on the form screen adds the bookmark and finishes the
                // activity.
                addBookmarkFromForm();
            }
        } else {
            boolean needExit = false;
            if (3 == viewState.index) {
				addFolder();
            } else if (1 == viewState.index) {
                addBookmark();
            } else if (2 == viewState.index) {
                BookmarkFolderRef parentNode = viewState.parent;
                parentNode.id = folderAdapter.getSelectedId();
                parentNode.type = folderAdapter.getSelectedType();
                fillEditFields(null, null, getFolderTitle(parentNode.id, parentNode.type));
                needExit = true;
            } else if (viewState.index == 0) {
                if (2 == viewState.mode) {
                	// Delete in select mode always goes through the confirmation dialog; the false
                	// flag picks the bookmark wording.
                	showDeleteConfirm(getBookmarkAdapter().getSelectedPositions(), false);
                }
            }

            // Only the picker branch sets needExit, so only that branch returns to the previous
            // screen from here.
            if(needExit){
                handleBackAction();
            }
        }
    }

	/**
	 * Adds the bookmark typed into the insert form and finishes the activity. The name is checked
	 * first, then the URL; a blank one shows an error on that field and stops before anything is
	 * written.
	 */
	private void addBookmarkFromForm() {
		if (!isFieldFilled(nameInput)) {
			showFieldError(nameInput, 2131230758);
			return;
		}

		if (!isFieldFilled(urlInput)) {
			showFieldError(urlInput, 2131230759);
			return;
		}

		// by type to add
		switch (viewState.parent.type) {
			case 1:
				insertBookmark();
				break;
			case 2:
				insertSyncBookmark();
				break;
		}

		// -1 means no speed-dial entry was added; finishWithResult returns it as the
		// update_speedial_thumbnail extra.
		long speedialId = -1;
		if (syncEnabled) {
			String name = nameInput.getText().toString().trim();
			String url = urlInput.getText().toString().trim();
			// When the speed dial is full, the user sees a message and the method returns without
			// finishing, so the form stays open even though the bookmark may already be stored.
			if (!BrowserDb.canAddSpeedial(activity.getContentResolver())) {
				activity.handleTextInput(null, getString(2131231134));
				return;
			}
			speedialId = BrowserDb.addSpeedialInFolder(activity, url, name, BrowserDb.noId,
					false, false);
		}

		finishWithResult(null, false, speedialId);
	}

	/**
	 * Writes the form into the BookmarkManager store under viewState.parent.id. The URL is
	 * normalized first, so the duplicate lookup and the stored row both use the same form of the
	 * URL.
	 */
	private void insertBookmark() {
		if (titleAutoFill) {
			String title = nameInput.getText().toString().trim();
			String url = BrowserUtils.normalizeUrl(urlInput.getText().toString().trim());

			// already in bookmark, will not insert again
			if (BookmarkManager.getBookmarkUriByUrl(activity.getContentResolver(), url) == null) {
				BookmarkManager.addBookmark(activity, activity.getContentResolver(), url, title, null, false, 1, viewState.parent.id, true);
			}
		}
	}

	/**
	 * Writes the form into the synced store. viewState.parent.id is mapped to a folder Uri by
	 * findUnfiledFolderUri, and that Uri's numeric id becomes the parent. A sync is requested only
	 * when the insert returns a Uri.
	 */
	private void insertSyncBookmark() {
		long parentId = viewState.parent.id;
		Uri parentFolder = BookmarkUtils.findUnfiledFolderUri(activity, parentId);
		long folderId = ContentUris.parseId(parentFolder);
		String title = nameInput.getText().toString().trim();
		String url = BrowserUtils.normalizeUrl(urlInput.getText().toString().trim());

		if (BookmarkUtils.insertBookmark(activity, title, url, folderId) != null) {
			requestSync();
		}
	}



    /**
     * Saves the folder form through SaveBookmarkTask once the name is filled in and, under a type
     * 1 parent, not already taken.
     */
    private void addFolder() {
        if (BrowserUtils.isTaskRunning(addFolderTask))
            return;

        if (!isFieldFilled(nameInput)) {
            showFieldError(nameInput, 2131231109);
            return;
        }

        // Duplicate check for type 1 parents: a match is allowed only when it is the folder being
        // edited, so keeping the old name works. For example, editing folder 12 titled News finds
        // 12 and passes, while finding folder 7 with that title shows the error.
        if (1 == viewState.parent.type) {
            // check if same name used already
            String folderName = nameInput.getText().toString().trim();
            long parentFolderId = viewState.parent.id;
            long skipFolderId = viewState.original.id;
            long folderId = findFolderIdByTitle(folderName, parentFolderId);
            if (-1 != folderId && skipFolderId != folderId) {
                showFieldError(nameInput, 2131231108);
                return;
            }
        }

        addFolderTask = new SaveBookmarkTask(this);
        // Runs the task on the shared thread pool on SDK 11 and later; older versions use the
        // default execute.
        if (BrowserUtils.isSdkAtLeast11()) {
            addFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            addFolderTask.execute();
        }
    }

    /**
     * Returns the id of the first folder with this title under parentId, or -1 when the lookup
     * returns null or an empty array.
     */
    private long findFolderIdByTitle(String title, long parentId) {
        BookmarkFolder[] folders = BookmarkManager.findFoldersByTitle(activity, title, parentId);
        if (null == folders || 0 == folders.length) {
            return -1;
        } else {
            return folders[0].getId();
        }
    }

    /**
     * Validates the bookmark form (name first, then URL, in the same way as addBookmarkFromForm)
     * and then saves it through BookmarkSaveTask instead of writing here.
     */
    private void addBookmark() {
        if (BrowserUtils.isTaskRunning(addBookmarkTask))
            return;

        if (!isFieldFilled(nameInput)) {
            showFieldError(nameInput, 2131230758);
            return;
        }

        if (!isFieldFilled(urlInput)) {
            showFieldError(urlInput, 2131230759);
            return;
        }

        addBookmarkTask = new BookmarkSaveTask(this);
        if (BrowserUtils.isSdkAtLeast11()) {
            addBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            addBookmarkTask.execute();
        }
    }

    /**
     * Builds the new-folder dialog and hands it to the activity through handleItemTouch. The
     * folder id and type are passed to both the Enter-key listener and the positive button, so
     * either one creates the folder under the same parent.
     */
    void showNameDialog(long folderId, int folderType) {
        // no new folder for type 0 or in the root of type 2
        if (0 == folderType || (2 == folderType && 0L == folderId)) {
            return;
        }

        DialogParams params = new DialogParams();
        params.title = getString(2131231093);
        params.selectedIcon = getResources().getDrawable(2130838315);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because the dialog hosts it as its custom view.
        EditText nameView = (EditText)inflater.inflate(2130903148, null);
        nameView.setSingleLine(true);
        nameView.setOnKeyListener(new EnterKeyListener(this, nameView, folderId, folderType));
        params.customView = nameView;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.FILL_PARENT;

        params.positiveClickListener = new SubmitClickListener(this, nameView, folderId, folderType);
        params.positiveButtonTextId = 1;
        params.message = getString(2131230808);

        params.neutralClickListener = new NameDialogCancelListener(this);
        params.neutralButtonTextId = 1;
        params.neutralButtonText = getString(2131230732);

        // Receives the name field so the listener can bring up the keyboard once the dialog is
        // shown.
        params.showListener = new ShowInputOnShowListener(this, nameView);
        activity.handleItemTouch(null, params);
    }

    /**
     * Returns true only after an add is attempted. A blank title shows an error, a type 1 parent
     * rejects a title already used in that folder, a type 2 parent has no duplicate check, and any
     * other type returns false without writing.
     */
    boolean validateAndAddEntry(EditText inputView, long parentFolderId, int parentFolderType) {
        if (!isFieldFilled(inputView)) {
            showFieldError(inputView, 2131231109);
            return false;
        }

        boolean isAdded = false;
        String folderTitle = inputView.getText().toString().trim();
        switch (parentFolderType) {
            case 1: {
                // validate to duplicate name
                BookmarkFolder[] folders = BookmarkManager.findFoldersByTitle(activity,
                        folderTitle, parentFolderId);
                if (null != folders && 0 != folders.length) {
                    showFieldError(inputView, 2131231108);
                } else {
                    addBookmarkEntry(folderTitle, parentFolderId);
                    isAdded = true;
                }
                break;
            }

            case 2: {
                addSyncEntry(folderTitle, parentFolderId);
                isAdded = true;
                break;
            }
        }

        return isAdded;
    }

    /**
     * Adds a BookmarkManager folder and, when it is created, triggers
     * DataService.autoBackupIfNeeded and updates whichever screen is showing. A null Uri from
     * addFolder leaves everything as it was.
     */
    private void addBookmarkEntry(String title, long parentId) {
        Uri uri = BookmarkManager.addFolder(activity, activity.getContentResolver(), title, parentId);

        if (null != uri) {
            long folderId = ContentUris.parseId(uri);
            DataService.autoBackupIfNeeded(activity);

            // In the picker the new folder is loaded, selected and stored as viewState.parent.id,
            // so a following save puts the item into it.
            if (2 == viewState.index) {
				viewState.parent.id = folderId;
                folderAdapter.reload(folderId, 1);
                folderAdapter.selectFolder(folderId, 1);
            } else if (viewState.index == 0) {
                final DragListView listView = (DragListView)viewState.view;
                // On the list, SelectFirstRunnable is posted to run 200 ms later on the handler
                // rather than during this call.
                handler.postDelayed(new SelectFirstRunnable(this, listView), 200);
            }
        }
    }

    /**
     * Synced-store counterpart of addBookmarkEntry. The parent is resolved through
     * findUnfiledFolderUri, as in insertSyncBookmark, and a sync is requested after a folder is
     * created.
     */
    private void addSyncEntry(String title, long parentId) {
        Uri parentFolder = BookmarkUtils.findUnfiledFolderUri(activity, parentId);
        long parentFolderId = ContentUris.parseId(parentFolder);
        Uri uri = BookmarkUtils.insertFolder(activity, title, parentFolderId);

        if (null != uri) {
            long folderId = ContentUris.parseId(uri);

            if (2 == viewState.index) {
				viewState.parent.id = folderId;
                folderAdapter.reload(folderId, 2);
                folderAdapter.selectFolder(folderId, 2);
            } else if (viewState.index == 0) {
                final DragListView listView = getMainListView();
                handler.postDelayed(new ResetSelectionRunnable(this, listView), 200);
            }

            requestSync();
        }
    }

    /**
     * Shows the delete confirmation. isFolder only picks the list message; the actual delete
     * happens later in ConfirmDeleteDialogListener, which receives the positions.
     */
    private void showDeleteConfirm(ArrayList<Integer> positions, boolean isFolder) {
        Resources res = getResources();
        DialogParams params = new DialogParams();
        params.selectedIcon = res.getDrawable(2130838315);
        params.title = res.getString(2131230754);
        if (isFolder) {
            params.listMessage = res.getString(2131231116);
        } else {
            params.listMessage = res.getString(2131231103);
        }
        params.positiveButtonTextId = 1;
        params.message = res.getString(2131230733);
        params.neutralButtonTextId = 1;
        params.neutralButtonText = res.getString(2131230732);
        params.buttonClickListener = new ConfirmDeleteDialogListener(this, positions);
        activity.handleItemTouch(null, params);
    }

    /**
     * Deletes the given list positions in the background through BookmarkBatchTask, using the same
     * executor choice as the save tasks.
     */
    void deleteBookmarksAsync(ArrayList<Integer> positions) {
        AsyncTask<Void, Void, Void> deleteTask = new BookmarkBatchTask(this, positions);
        if (BrowserUtils.isSdkAtLeast11()) {
            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            deleteTask.execute();
        }
    }

    /**
     * Requires viewState.view to be the shared list holding a BookmarkAdapter; both casts are
     * unchecked, so calling it while the edit form is showing would fail.
     */
    final BookmarkAdapter getBookmarkAdapter() {
        return (BookmarkAdapter)getMainListView().getAdapter();
    }

    private DragListView getMainListView() {
        return (DragListView)viewState.view;
    }

    /**
     * Deletes the rows at the given list positions, splitting them into folders, bookmarks to
     * delete and bookmarks to keep as history.
     */
    void deleteBookmarks(ArrayList<Integer> positions) {
        BookmarkAdapter adapter = getBookmarkAdapter();
        ArrayList<Long> bookmarkIds = new ArrayList<Long>();
        ArrayList<Long> otherIds = new ArrayList<Long>();
        long[] ids = new long[positions.size()];
        boolean[] folders = new boolean[positions.size()];
        int[] kinds = new int[positions.size()];
        // Reads the id, folder flag and kind of every position before deleting anything, so each
        // position still refers to the row that was read.
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            ids[i] = adapter.getFolderIdAt(position);
            folders[i] = adapter.isFolderAt(position);
            kinds[i] = adapter.getPositionAt(position);
        }
        // Folders are deleted one by one. getPositionAt reads the visits column, so, as in
        // removeFolder, unvisited rows are deleted and visited ones are kept as history.
        for (int i = 0; i < positions.size(); i++) {
            if (folders[i]) {
                BookmarkManager.removeFolder(activity.getContentResolver(), ids[i]);
            } else if (kinds[i] == 0) {
                bookmarkIds.add(ids[i]);
            } else {
                otherIds.add(ids[i]);
            }
        }
        // Both batch calls run even when their id list is empty.
        BookmarkManager.deleteBookmarksByIds(activity.getContentResolver(), bookmarkIds);
        BookmarkManager.markBookmarksAsHistoryByIds(activity.getContentResolver(), otherIds);
    }

    void moveBookmarksToFolder(ArrayList<Integer> selectArray, long parentId) {
        ArrayList<Long> idArray = new ArrayList<Long>();
        BookmarkAdapter adapter = getBookmarkAdapter();
        for (Integer i : selectArray) {
            idArray.add(adapter.getFolderIdAt(i));
        }

        BookmarkUtils.deleteBookmarks(activity, idArray, parentId);
    }

    /**
     * Claims the back key. startTracking on the first press (repeat count 0) lets handleKeyUp
     * recognise the matching release; any other key returns false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
        	ret = true;
            if (event.getRepeatCount() == 0) {
                event.startTracking();
            }
    		break;
    	default:
    		break;
    	}
    	
    	return ret;
    }

    /**
     * Navigates on release of a tracked back press. A canceled or untracked release is still
     * consumed but does nothing.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
        	ret = true;
            if (event.isTracking() && !event.isCanceled()) {
                handleBackKey();
            }
            break;
    	default:
    		break;
    	}
    	return ret;
    }

    /**
     * Saves on Enter, but only on ACTION_UP and only from the field that ends each form: the URL
     * field for bookmarks and the name field for folders. Returns true only when a save was
     * started; any other Enter is left to the default handling.
     */
    public boolean handleEnterKey(KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_UP == event.getAction()) {
            if (insertMode) {
                if (1 == viewState.index) {
                    if (urlInput.hasFocus()) {
                        addBookmarkFromForm();
                        return true;
                    }
                }
            } else {
                switch (viewState.index) {
                    case 1: {
                        if (urlInput.hasFocus()) {
                            addBookmark();
                            return true;
                        }
                        break;
                    }

                    case 3: {
                        if (nameInput.hasFocus()) {
                            addFolder();
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In sort mode an ongoing drag is finished, so no drag carries over the configuration change;
     * the folder adapter, when it exists, is refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (viewState.index == 0
                && (1 == viewState.mode)) {
            DragListView listView = getMainListView();
            if (listView.isDragging()) {
                listView.finishDrag();
            }
        }

        if (null != folderAdapter) {
            folderAdapter.refresh();
        }
    }

    /**
     * The toolbar is built before the content views.
     */
    private void initViews() {
		initToolbar();
        findContentViews();
    }

    private void findContentViews() {
        contentFrame = (FrameLayout)rootView.findViewById(R.id.bookmarks_body);
        headerImage = (ImageView)rootView.findViewById(R.id.bookmark_tab_top);
        footerImage = (ImageView)rootView.findViewById(R.id.bookmark_tab_bottom);

        applyThemeToContent(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Sets the tiled background on the content frame and uses the background's own padding as the
     * frame's padding. When the drawable reports no padding, the padding is reset to zero instead
     * of keeping a value from an earlier theme.
     */
    private void applyThemeToContent(BoatTheme theme) {
        if (null != contentFrame) {
            Drawable bg = theme.getDrawable(2130838393);
            bg = ThemeManager.applyTileMode(bg);
            contentFrame.setBackgroundDrawable(bg);
            Rect paddingRect = new Rect();
            // use background's padding as content's padding
            if (bg.getPadding(paddingRect)) {
                contentFrame.setPadding(paddingRect.left, paddingRect.top, paddingRect.right,
                        paddingRect.bottom);
            } else {
                contentFrame.setPadding(0, 0, 0, 0);
            }
            headerImage.setBackgroundDrawable(ThemeManager.applyTileMode(theme
                    .getDrawable(2130838392)));
            footerImage.setBackgroundDrawable(ThemeManager.applyTileMode(theme
                    .getDrawable(2130838395)));
        }
    }
    
    /**
     * Switches to the browsing bar by hiding the top action bar.
     */
    public void showBottomToolbar() {
        topToolbar.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.VISIBLE);
    }
    
    public void hideBottomToolbar() {
    	topToolbar.setVisibility(View.VISIBLE);
    	bottomToolbar.setVisibility(View.GONE);
    }
    
    /**
     * Configures the two action buttons; a button is hidden when its title or icon id is 0. For
     * example, sort mode passes 0, 0 for the second pair, so only the left button stays visible.
     */
    public void setTopButtons(int topTitle, int topIcon, boolean topEnabled, int bottomTitle,
            int bottomIcon, boolean bottomEnabled) {
        if (null != topLeftButton) {
            if (0 == topTitle || 0 == topIcon) {
                topLeftButton.setVisibility(View.GONE);
            } else {
                topLeftButton.setVisibility(View.VISIBLE);
                topLeftButton.setText(topTitle);
                topLeftButton.setCompoundDrawablesWithIntrinsicBounds(0, topIcon, 0, 0);
                topLeftButton.setEnabled(topEnabled);
            }
        }

        if (null != topRightButton) {
            if (0 == bottomTitle || 0 == bottomIcon) {
                topRightButton.setVisibility(View.GONE);
            } else {
                topRightButton.setVisibility(View.VISIBLE);
                topRightButton.setText(bottomTitle);
                topRightButton.setCompoundDrawablesWithIntrinsicBounds(0, bottomIcon, 0, 0);
                topRightButton.setEnabled(bottomEnabled);
            }
        }
    }

    /**
     * Sets the text colour of the action buttons and the icon and label of the four browsing
     * buttons from the theme; it does nothing before the bar exists.
     */
    private void applyThemeToBottomBar(BoatTheme theme) {
		Logger.e("bookmark", "updateThemeForBottomBar mBottomBar = " + bottomBar);
        if (null != bottomBar) {
            if (null != topLeftButton) {
                topLeftButton.setTextColor(theme
                        .getColorStateList(2131361887));
            }
            if (null != topRightButton) {
                topRightButton.setTextColor(theme
                        .getColorStateList(2131361887));
            }
            if(null != firstButton){
            	firstButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(2130837805), null,
                        null);
            	firstButton.setText(2131231093);
            }
            if(null != secondButton){
            	secondButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(2130837804), null,
                        null);
            	secondButton.setText(2131231257);
            }
            if(null != thirdButton){
            	thirdButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(2130837806), null,
                        null);
            	thirdButton.setText(2131231258);
            }
            if(null != fourthButton){
            	fourthButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(2130838131), null,
                        null);
            	fourthButton.setText(2131231259);
            }
        }
    }

    /**
     * Creates the single list used by both the bookmark list and the folder picker, filling
     * contentFrame. The fragment is set as its context-menu listener, so long presses reach
     * onCreateContextMenu.
     */
    private DragListView ensureMainListView() {
        if (null == mainListView) {
            mainListView = new DragListView(activity);
            mainListView.setScrollbarFadingEnabled(true);
            mainListView.setOnCreateContextMenuListener(this);
            applyListTheme(ThemeManager.getInstance().getCurrentTheme(), mainListView);
            contentFrame.addView(mainListView, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }

        return mainListView;
    }

    /**
     * Applies the theme's background, divider, cache colour hint and selector to a list; null is
     * ignored.
     */
    private void applyListTheme(BoatTheme theme, ListView view) {
        if (null != view) {
            view.setBackgroundDrawable(theme.getDrawable(2130838394));
            view.setDivider(ThemeManager.applyTileMode(theme
                    .getDrawable(2130837750)));
            view.setCacheColorHint(theme.getColor(2131361838));
            view.setSelector(theme.getDrawable(2130838338));
        }
    }

    private BookmarkAdapter ensureBookmarkAdapter() {
        if (null == bookmarkAdapter) {
            bookmarkAdapter = new BookmarkAdapter(activity, this);
            bookmarkAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        return bookmarkAdapter;
    }

    /**
     * Puts the bookmark adapter and its click, drop and drag listeners on the shared list and
     * opens the folder in it. bringToFront raises the list above the edit form in contentFrame.
     */
    private View setupBookmarkView(long folderId, int folderType) {
        DragListView listView = ensureMainListView();
        BookmarkAdapter adapter = ensureBookmarkAdapter();
        listView.setOnItemClickListener(mainItemClickListener);
        listView.setDropListener(dropListener);
        listView.setDragListener(dragFilter);
        listView.setAdapter(adapter);
        adapter.openFolder(folderId, folderType);
        listView.bringToFront();
        Logger.debug("bookmark",
                "setupBookmarkView folderid=" + folderId + ", type=" + folderType + ", listview=" + listView);
        return listView;
    }

    /**
     * Points the shared list at the folder picker. The item being edited (viewState.original) is
     * passed as the selection to start from, with -1 and type 0 when there is none, and the list
     * scrolls to folderId when findPosition finds it.
     */
    private View setupSelectFolderView(long folderId, int folderType) {
        DragListView listView = ensureMainListView();
        long selectId = -1; // not defined
        int selectType = 0;
        if (null != viewState.original) {
            selectId = viewState.original.id;
            selectType = viewState.original.type;
        }
        if (null == folderAdapter) {
            folderAdapter = new BookmarkFolderAdapter(activity, folderId, folderType, selectId,
                    selectType, false);
            folderAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        } else {
            folderAdapter.setFolder(folderId, folderType, selectId, selectType);
        }
        listView.setOnItemClickListener(folderItemClickListener);
        listView.setAdapter(folderAdapter);
        int position = folderAdapter.findPosition(folderId, folderType);
        if (-1 != position) {
            listView.setSelection(position);
        }
        listView.bringToFront();
        Logger.debug("bookmark", "setupSelectFolderView");

        return listView;
    }

    /**
     * Inflates the edit form once and adds it to contentFrame; later calls reuse it. The folder,
     * parent and action rows share one BookmarkViewClickListener.
     */
    private void ensureEditView() {
        if (null == editView) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            editView = (ScrollView)inflater.inflate(2130903045, null);
            editContainer = (LinearLayout)editView.findViewById(R.id.bookmark_edit_main);
            nameRow = editContainer.findViewById(R.id.bookmark_edit_name_row);
            nameInput = (EditText)nameRow.findViewById(R.id.bookmark_edit_name_input);
            urlRow = editContainer.findViewById(R.id.bookmark_edit_url_row);
            urlInput = (EditText)urlRow.findViewById(R.id.bookmark_edit_url_input);

            BookmarkViewClickListener listener = new BookmarkViewClickListener(this);
            folderRow = editContainer.findViewById(R.id.bookmark_edit_folder_row);
            folderRow.setOnClickListener(listener);
            folderValue = (TextView)folderRow.findViewById(R.id.bookmark_edit_folder_input);
            parentRow = editView.findViewById(R.id.bookmark_edit_parent_row);
            parentRow.setOnClickListener(listener);
            parentValue = (TextView)parentRow.findViewById(R.id.bookmark_edit_parent_input);
            actionRow = editContainer.findViewById(R.id.bookmark_edit_action_row);
            actionRow.setOnClickListener(listener);
            actionLabel = (TextView)actionRow.findViewById(R.id.bookmark_edit_action_label);
            applyEditTheme(ThemeManager.getInstance().getCurrentTheme());
            contentFrame.addView(editView, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
    }

    /**
     * Picks row backgrounds from which rows are visible: the name row joins onto the URL row when
     * that row is shown, and the parent row joins onto the folder row when that row is shown.
     */
    private void applyEditTheme(BoatTheme theme) {

        if (null != editView) {
            boolean continuous = (urlRow.getVisibility() == View.VISIBLE);
            if (continuous) {
                nameRow.setBackgroundDrawable(theme.getDrawable(2130837530));
            } else {
                nameRow.setBackgroundDrawable(theme.getDrawable(2130837532));
            }

            nameInput.setBackgroundDrawable(theme.getDrawable(2130837533));
            final int colorHightlight = theme.getColor(2131361840);
            final int colorText = theme.getColor(2131361839);
            nameInput.setHighlightColor(colorHightlight);
            nameInput.setTextColor(colorText);

            urlRow.setBackgroundDrawable(theme.getDrawable(2130837531));

            urlInput.setBackgroundDrawable(theme.getDrawable(2130837533));
            urlInput.setHighlightColor(colorHightlight);
            urlInput.setTextColor(colorText);

            folderRow.setBackgroundDrawable(theme.getDrawable(2130837530));
            final int colorSubText = theme.getColor(2131361836);
            folderValue.setTextColor(colorSubText);

            continuous = (folderRow.getVisibility() == View.VISIBLE);
            if (continuous) {
                parentRow.setBackgroundDrawable(theme.getDrawable(2130837530));
            } else {
                parentRow.setBackgroundDrawable(theme.getDrawable(2130837532));
            }
            parentValue.setTextColor(colorSubText);
            Drawable defaultIcon = theme.getDrawable(2130838283);
            Drawable arrowIcon = theme.getDrawable(2130837784);
            parentValue.setCompoundDrawablesWithIntrinsicBounds(defaultIcon, null, arrowIcon, null);

            actionRow.setBackgroundDrawable(theme.getDrawable(2130837532));
            actionLabel.setTextColor(colorSubText);

			// The bottom padding is added only while it is still zero, so applying the theme again
			// does not stack it.
			if(editView.getPaddingBottom() == 0) {
				int bottomPadding = getResources().getDimensionPixelOffset(2131427383);
				editView.setPadding(editView.getPaddingLeft(), editView.getPaddingTop(), editView.getPaddingRight(), bottomPadding);
			}
        }
    }

    /**
     * Shows the edit form with its rows set for type 0 (bookmark: name, URL, parent), type 1
     * (folder: name, parent) or type 2 (insert: every row, with icons from updateEditIcons). Any
     * other type leaves the rows as they were.
     */
    private View showEditView(int type, boolean isRootFolder, boolean needSave) {
        ensureEditView();
        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();

        switch (type) {
            case 0: {
                // allow edit name/url/parent
                nameRow.setBackgroundDrawable(theme.getDrawable(2130837530));
                urlRow.setVisibility(View.VISIBLE);
                folderRow.setVisibility(View.GONE);
                parentRow.setBackgroundDrawable(theme.getDrawable(2130837532));
                parentRow.setVisibility(View.VISIBLE);
                actionRow.setVisibility(View.GONE);
                break;
            }

            case 1: {
                // allow edit name/parent
                nameRow.setBackgroundDrawable(theme.getDrawable(2130837532));
                urlRow.setVisibility(View.GONE);
                folderRow.setVisibility(View.GONE);
                parentRow.setBackgroundDrawable(theme.getDrawable(2130837532));
                parentRow.setVisibility(View.VISIBLE);
                actionRow.setVisibility(View.GONE);
                break;
            }

            case 2: {
                // allow edit name/url/parent
                nameRow.setBackgroundDrawable(theme.getDrawable(2130837530));
                urlRow.setVisibility(View.VISIBLE);
                folderRow.setVisibility(View.VISIBLE);
                parentRow.setBackgroundDrawable(theme.getDrawable(2130837531));
                parentRow.setVisibility(View.VISIBLE);
                actionRow.setVisibility(View.VISIBLE);

                updateEditIcons(isRootFolder, needSave);
                break;
            }
        }
        editView.setVisibility(View.VISIBLE);
        editView.bringToFront();

        return editView;
    }

    /**
     * Fills in only the non-null arguments. A field's error is cleared only when its new text is
     * not blank, so setting a blank value keeps an earlier error.
     */
    private void fillEditFields(String name, String url, String parent) {
        if (null != editView) {
            if (null != name) {
                nameInput.setText(name);
                if (isFieldFilled(nameInput)) {
                    nameInput.setError(null); // force to clear error
                }
            }
            if (null != url) {
                urlInput.setText(url);
                if (isFieldFilled(urlInput)) {
                    urlInput.setError(null); // force to clear error
                }
            }
            if (null != parent) {
                parentValue.setText(parent);
            }
        }
    }

    /**
     * Chooses the icons of the folder and action rows from the two flags and enables the top-right
     * button when either flag is true.
     */
    void updateEditIcons(boolean isRootFolder, boolean needSave) {
        if (null != editView) {
            BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
            Drawable icon = isRootFolder ? theme.getDrawable(2130837789) : theme
                    .getDrawable(2130837788);
            folderValue.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            icon = needSave ? theme.getDrawable(2130837789) : theme
                    .getDrawable(2130837788);
            actionLabel.setCompoundDrawablesWithIntrinsicBounds(null,null, icon, null);
            topRightButton.setEnabled(isRootFolder || needSave);
        }
    }

    /**
     * Root id 0 gets a fixed string for each type; other ids are looked up in that type's store.
     * An unknown type returns an empty string.
     */
    private String getFolderTitle(long folderId, int folderType) {
        String title = "";
        switch (folderType) {
            case 1: {
                if (0L == folderId) {
                    title = activity.getString(2131231072);
                } else {
                    title = BookmarkManager.getBookmarkTitle(activity, folderId);
                }
                break;
            }

            case 2: {
                if (0L == folderId) {
                    title = activity.getString(2131231053);
                } else {
                    title = BookmarkUtils.getBookmarkTitle(activity, folderId);
                }
                break;
            }
        }

        return title;
    }

    /**
     * Opens the folder form (index 3). The parent label is taken from edited, the folder the list
     * was showing, and the keyboard appears after the delay in showInputMethod.
     */
    private void showEditFolderView(String title, boolean needSave, BookmarkFolderRef original,
            BookmarkFolderRef edited, BookmarkFolderRef parent) {
        View newView = showEditView(1, false, false);
        viewState.view.setVisibility(View.GONE);
        newView.setVisibility(View.VISIBLE);
        viewState.view = newView;

        viewState.index = 3;
        viewState.original = original;
        viewState.edited = edited;
        viewState.parent = parent;
        fillEditFields(title, null, getFolderTitle(edited.id, edited.type));
        nameInput.requestFocus();

        updateToolbars();
        hideBottomToolbar();
        updateBottomButtons();
        showInputMethod();
    }

    /**
     * Opens the bookmark form (index 1) in the same way as the folder form, with the URL filled in
     * as well.
     */
    private void showEditBookmarkView(String title, String url, BookmarkFolderRef original,
            BookmarkFolderRef edited, BookmarkFolderRef parent) {
        View newView = showEditView(0, false, false);
        viewState.view.setVisibility(View.GONE);
        newView.setVisibility(View.VISIBLE);
        viewState.view = newView;

        viewState.index = 1;
        viewState.original = original;
        viewState.edited = edited;
        viewState.parent = parent;
        fillEditFields(title, url, getFolderTitle(edited.id, edited.type));
        nameInput.requestFocus();

        updateToolbars();
        hideBottomToolbar();
        updateBottomButtons();
        showInputMethod();
    }

    /**
     * Switches to the folder picker (index 2) and keeps viewState.original, edited and parent, so
     * backing out returns to the same form.
     */
    final void openSelectFolderView(long folderId, int folderType) {
        View newView = setupSelectFolderView(folderId, folderType);
        viewState.view.setVisibility(View.GONE);
        newView.setVisibility(View.VISIBLE);
        
        ((DragListView)newView).resetDragHandle();
        viewState.view = newView;

        viewState.index = 2;

        updateToolbars();
        hideBottomToolbar();
        updateBottomButtons();
        hideInputMethod();
    }

    /**
     * Shows the list for a folder in browse display with the browsing bar.
     */
    final void openBookmarkView(long folderId, int folderType) {
        View newView = setupBookmarkView(folderId, folderType);
        viewState.view.setVisibility(View.GONE);
        newView.setVisibility(View.VISIBLE);
        ((BookmarkAdapter)((DragListView)newView).getAdapter())
                .setDisplayMode(0);
        viewState.view = newView;

        updateToolbars();
        showBottomToolbar();
        updateTopButtons();
        hideInputMethod();
    }

    /**
     * Changes the list mode. Browse shows the browsing bar; sort and select show the action bar,
     * and only sort sets a drag handle, so rows can be dragged only by that handle.
     * notifyDataSetChanged redraws the rows in the new display mode.
     */
    void setBookmarkMode(int mode) {
        int oldMode = viewState.mode;
        viewState.mode = mode;

        DragListView listView = (DragListView)viewState.view;
        BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
        adapter.setDisplayMode(viewState.mode);
        switch (viewState.mode) {
            case 0: {
                updateToolbars();
                showBottomToolbar();
                updateTopButtons();
                listView.resetDragHandle();
                break;
            }

            case 1: {
                updateToolbars();
                hideBottomToolbar();
                updateBottomButtons();
                listView.setDragHandleId(R.id.bookmark_drag_handle);
                break;
            }

            case 2: {
                updateToolbars();
                hideBottomToolbar();
                updateBottomButtons();
                listView.resetDragHandle();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Offers the sort choices, with the current sortOrder preselected, through the activity's
     * dialog.
     */
    final void showSortDialog() {
        Resources res = getResources();
        DialogParams params = new DialogParams();
        params.selectedIcon = res.getDrawable(2130838315);
        params.title = res.getString(2131231121);

        params.cancelable = true;
        params.items = res.getTextArray(2131165293);
        params.selectedIndex = sortOrder;
        params.itemClickListener = new DialogChoiceListener(this);

        params.positiveButtonTextId = 1;
        params.message = res.getString(2131230732);
        activity.handleItemTouch(null, params);
    }


    /**
     * Runs the sort in the background through BookmarkLoadTask.
     */
    final void sortBookmarksAsync() {
        Logger.debug("bookmark", "create async task for sort bookmark");
		AsyncTask<Void, Void, Void> sortTask = new BookmarkLoadTask(this);
        if (BrowserUtils.isSdkAtLeast11()) {
			sortTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
			sortTask.execute();
        }
    }

    /**
     * Renumbers the rows of one folder in the chosen order, first the subfolders and then the
     * bookmarks. For example, sortOrder 1 gives "is_folder DESC, title COLLATE LOCALIZED ASC" for
     * both passes; the two passes differ only in their is_folder argument, 1 then 0.
     */
    void reloadFolder(long folderId) {
        if (null != viewState && (-1 != sortOrder)) {
            String sortClause = "is_folder DESC, ";
            switch (sortOrder) {
                case 0:
                    sortClause += "created ASC";
                    break;
                case 1:
                    sortClause += "title COLLATE LOCALIZED ASC";
                    break;
                case 2:
                    sortClause += "visits DESC, title ASC";
                    break;
                case 3:
                    sortClause += "date DESC, created DESC, title ASC";
                    break;
            }

            String clause = "bookmark==? AND folder==? AND is_folder==?";
            String[] sel = { String.valueOf(1), String.valueOf(folderId),
                    String.valueOf(1) };
            BookmarkManager.renumberBookmarks(activity, clause, sel, sortClause);

            clause = "bookmark==? AND folder==? AND is_folder==?";
            String[] sel2 = { String.valueOf(1), String.valueOf(folderId),
                    String.valueOf(0) };
            BookmarkManager.renumberBookmarks(activity, clause, sel2, sortClause);
        }
    }

    /**
     * One step back from the current screen.
     */
    final void handleBackAction() {
        switch (viewState.index) {
            case 2: {
                View oldView = viewState.view;
                View newView = editView;
                newView.setVisibility(View.VISIBLE);
                oldView.setVisibility(View.GONE);
                viewState.view = newView;
                // The picker does not record which form opened it, so the visible URL row decides:
                // bookmark form (1) when it is shown, folder form (3) when it is not.
                if (urlRow.getVisibility() == View.VISIBLE) {
                    viewState.index = 1;
                } else {
                    viewState.index = 3;
                }
                updateToolbars();
                hideBottomToolbar();
                updateBottomButtons();
                break;
            }

            case 1:
            case 3: {
                // From a form, goes back to viewState.edited, the folder the list was showing when
                // editing began.
                BookmarkFolderRef edited = viewState.edited;
                openFolder(edited.id, edited.type);
                break;
            }

            case 0: {
                if (viewState.mode == 0) {
					BookmarkFolderRef parent = getBookmarkAdapter().getParentFolder();
					// With no parent folder the list is already at the top, so back finishes the
					// activity with no action.
					if (parent == null) {
                        finishWithResult(null, false, -1);
						return;
					}

                    // without a sync account the root list is not shown: back leaves the page
                    if (SyncPreferences.getInstance().isAccountMissing()
                            && 0L == parent.id && 0 == parent.type) {
                        finishWithResult(null, false, -1);
						break;
                    }

					openFolder(parent.id, parent.type);
                } else if (1 == viewState.mode) {
                    setBookmarkMode(0);
                } else if (2 == viewState.mode) {
                    setBookmarkMode(0);
                }
                break;
            }
        }
    }

    /**
     * Opens a folder in the shared list and keeps the current mode, so sort or select stays active
     * across folders. Because the list view is shared, the visibility swap is skipped when the old
     * and new views are the same.
     */
    private void openFolder(long folderId, int folderType) {
        View newView = setupBookmarkView(folderId, folderType);
        View oldView = viewState.view;
        if (newView != oldView) {
            newView.setVisibility(View.VISIBLE);
            oldView.setVisibility(View.GONE);
        }
        viewState.view = newView;
        viewState.index = 0;
        getBookmarkAdapter().setDisplayMode(viewState.mode);

        updateToolbars();
        DragListView listView = (DragListView)newView;
        if (viewState.mode == 0) {
            listView.resetDragHandle();
            updateToolbars();
            showBottomToolbar();
            updateTopButtons();
        } else if (1 == viewState.mode) {
            listView.setDragHandleId(R.id.bookmark_drag_handle);
            updateToolbars();
            hideBottomToolbar();
            updateBottomButtons();
        } else if (2 == viewState.mode) {
            listView.resetDragHandle();
            updateToolbars();
            hideBottomToolbar();
            updateBottomButtons();
        }

        hideInputMethod();
    }

     /**
      * Tells the drag code whether two positions hold the same kind of row. Both are clamped into
      * range first: with 5 rows, position 9 becomes 4 and -2 becomes 0. Equal positions after
      * clamping count as the same kind; without an adapter the answer is false.
      */
     boolean isSameItemType(int fromPosition, int toPosition) {
        BookmarkAdapter adapter = getBookmarkAdapter();
        if (null != adapter) {
            fromPosition = clampPosition(adapter, fromPosition);
            toPosition = clampPosition(adapter, toPosition);
            if (fromPosition == toPosition)
                return true;

            return adapter.isFolderAt(fromPosition) == adapter.isFolderAt(toPosition);
        }

        return false;
    }

	private int clampPosition(BookmarkAdapter adapter, int position) {
        if (position < 0)
            position = 0;
        else if (position >= adapter.getChildCount()) {
            position = adapter.getChildCount() - 1;
        }
        return position;
    }

    /**
     * Reorders after a drag in the BookmarkManager store. Rows of the dragged row's kind are
     * collected, walking from the row after fromPosition toward toPosition and stopping at the
     * first row of the other kind. For example, moving 2 to 5, where rows 3 and 4 are bookmarks
     * and row 5 is a folder, collects rows 3 and 4 and ends on 4.
     */
    void moveBookmarks(int fromPosition, int toPosition) {
        Logger.debug("bookmark", "moveBookmarks, from=" + fromPosition + ", to=" + toPosition);
        BookmarkAdapter adapter = getBookmarkAdapter();
        if (fromPosition == toPosition) {
            Logger.debug("bookmark", "no need to reorder bookmarks");
            return;
        } else {
            boolean isFolder = adapter.isFolderAt(fromPosition);
            // last position of the same kind between from and to
            int tail_position = fromPosition;
            ArrayList<Long> idArray = new ArrayList<Long>();
            if (fromPosition < toPosition) {
                for (int i = fromPosition + 1; i <= toPosition; i++) {
                    if (isFolder != adapter.isFolderAt(i))
                        break;
                    idArray.add(adapter.getFolderIdAt(i));
                    tail_position = i;
                }

                // Nothing was collected because the next row is of the other kind, so the order is
                // left unchanged.
                if (tail_position == fromPosition)
                    return;
                if (!BookmarkManager.orderBookmarkOrFolder(activity, idArray, true))
                    return;
            } else if (fromPosition > toPosition) {

                for (int i = fromPosition - 1; i >= toPosition; i--) {
                    if (isFolder != adapter.isFolderAt(i))
                        break;
                    idArray.add(adapter.getFolderIdAt(i));
                    tail_position = i;
                }

                if (tail_position == fromPosition)
                    return;
                if (!BookmarkManager.orderBookmarkOrFolder(activity, idArray, false)) {
                    return;
                }
            }
            // Runs only after orderBookmarkOrFolder succeeded; it gives the moved row the order
            // value linked to the last row passed.
            BookmarkManager
                    .setOrderNumber(activity, adapter.getFolderIdAt(fromPosition), adapter.getTypeAt(tail_position));
        }
    }

    /**
     * Reorders the synced store by guid. For example, [a,b,c,d] moved from 0 to 2 becomes
     * [b,c,a,d]; the whole list is then written back as positions for the current folder and a
     * sync is requested. An empty or null list changes nothing.
     */
    void moveItemInList(int fromPosition, int toPosition) {
        if (fromPosition == toPosition)
            return;
        BookmarkAdapter adapter = getBookmarkAdapter();
        ArrayList<String> guidList = adapter.getGuidList();
        if (null == guidList || 0 == guidList.size())
            return;

        guidList.add(toPosition, guidList.remove(fromPosition));
        int size = guidList.size();
        long parentId = adapter.getCurrentFolderId();
        BookmarkUtils.updatePositions(activity, parentId, guidList.toArray(new String[size]));
        requestSync();
    }

    /**
     * Returns to list browse mode at root 0 of type 0 and clears the form references; does nothing
     * once the activity is destroyed.
     */
    final void resetToRoot() {
		if (activity.isDestroyed()) {
			return;
		}

        viewState.index = 0;
        viewState.mode = 0;
        viewState.view = getMainListView();
        viewState.original = null;
        viewState.edited = null;
        viewState.parent = null;

		BookmarkAdapter adapter = getBookmarkAdapter();
		if (adapter != null) {
			adapter.openFolder(0L, 0);
		}

        updateToolbars();
        showBottomToolbar();
        updateTopButtons();
    }

    /**
     * Fills the top action bar for the current screen. In select mode the left label depends on
     * whether everything is selected, and the right button is enabled when everything is selected
     * or, otherwise, only when at least one row is.
     */
    final void updateBottomButtons() {
        switch (viewState.index) {
            case 0: {
                if (viewState.mode == 0) {
                    Logger.debug("bookmark",
                            "update bottom button should no happen in list bookmark mode");
                } else if (1 == viewState.mode) {
                    Logger.debug("bookmark",
                            "update bottom button, should no happend in edit bookmark mode");
                    setTopButtons(2131230749, 2130838026, true, 0, 0, false);
                } else if (2 == viewState.mode) {
                    BookmarkAdapter adapter = getBookmarkAdapter();
                    if (adapter.isAllSelected()) {
                        setTopButtons(2131231096, 2130838004, true,
                                2131230851, 2130838131, true);
                    } else {
                        boolean hasSelection = adapter.hasSelection();
                        setTopButtons(2131231095, 2130838003, true,
                                2131230851, 2130838131, hasSelection);
                    }
                } else {
                    Logger.debug("bookmark", "update bottom button status, unsupported sub state");
                }
                break;
            }

            case 1: {
				setTopButtons(2131230732, 2130837807, true, 2131231208, 2130837810, true);
                break;
            }

            case 3: {
				setTopButtons(2131230732, 2130837807, true, 2131231208, 2130837810, true);
                break;
            }

            case 2: {
                setTopButtons(2131231093, 2130837805, true, 2131231208, 2130837810, true);
                break;
            }
        }
    }

    /**
     * Sets the browsing buttons from the open folder's type; it only acts on the list screen with
     * a current folder. Type 0 hides all four. Type 1 shows all four and enables the last three
     * only when the folder is not empty. The type 2 root hides them, while other type 2 folders
     * remove the third button from the layout.
     */
    public void updateTopButtons(){
    	if(viewState.index != 0){
    		return;
    	}
    	
    	BookmarkAdapter ba = getBookmarkAdapter();
    	if(ba == null){
    		return;
    	}
    	
    	BookmarkFolderRef currFolder = ba.getCurrentFolder();
    	if(currFolder == null){
    		return;
    	}
    	
		switch (currFolder.type) {
			case 0:
				firstButton.setVisibility(View.INVISIBLE);
				secondButton.setVisibility(View.INVISIBLE);
				thirdButton.setVisibility(View.INVISIBLE);
				fourthButton.setVisibility(View.INVISIBLE);
				return;
			case 1: {
				boolean isEmpty = ba.isFolderEmpty();
				firstButton.setVisibility(View.VISIBLE);
				firstButton.setEnabled(true);
				secondButton.setVisibility(View.VISIBLE);
				secondButton.setEnabled(!isEmpty);
				thirdButton.setVisibility(View.VISIBLE);
				thirdButton.setEnabled(!isEmpty);
				fourthButton.setVisibility(View.VISIBLE);
				fourthButton.setEnabled(!isEmpty);
				return;
			}
			case 2: {
				boolean root = (0L == currFolder.id && 2 == currFolder.type);
				if (root) {
					firstButton.setVisibility(View.INVISIBLE);
					secondButton.setVisibility(View.INVISIBLE);
					fourthButton.setVisibility(View.INVISIBLE);
					thirdButton.setVisibility(View.INVISIBLE);
					firstButton.setEnabled(false);
					secondButton.setEnabled(false);
					fourthButton.setEnabled(false);
				} else {
					firstButton.setVisibility(View.VISIBLE);
					secondButton.setVisibility(View.VISIBLE);
					fourthButton.setVisibility(View.VISIBLE);
					thirdButton.setVisibility(View.GONE);
					boolean isEmpty = ba.isFolderEmpty();
					firstButton.setEnabled(true);
					secondButton.setEnabled(!isEmpty);
					fourthButton.setEnabled(!isEmpty);
				}
				return;
			}
		}
	}

    /**
     * Paging in the activity is turned off only on the list in browse mode and turned on for every
     * other screen; the activity then updates its title visibility.
     */
    public void updateToolbars() {
        if (null != viewState) {
            if (viewState.index == 0
                    && viewState.mode == 0) {
                activity.disablePaging();
            } else {
                activity.enablePaging();
            }

            activity.updateTitleVisibility();
        }
    }

    /**
     * True only on the list in browse mode when the adapter reports a parent, that is, when the
     * user is inside some folder.
     */
    public boolean hasSelectedFolder() {
		if (viewState.index != 0
                || viewState.mode != 0) {
			return false;
        }

		BookmarkAdapter adapter = getBookmarkAdapter();
		return (adapter != null) && (adapter.getParentFolder() != null);
	}

    private void showInputMethod() {
        Logger.debug("bookmark", "showInputMethod");
        // The keyboard request is posted 300 ms later instead of being made at once.
        handler.postDelayed(new ShowSoftInputRunnable(this), 300);
    }

    /**
     * Uses the name field's window token, so it does nothing before the edit form exists or when
     * the input method is not active.
     */
    private void hideInputMethod() {
        InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Logger.debug("bookmark", "hideInputMethod isActive=" + im.isActive());
        if (null != nameInput && im.isActive()) {
            im.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }
    }

    /**
     * Back key on release. Unlike handleBack, on the picker it just returns to the form, and in
     * insert mode every other screen cancels the activity.
     */
    private void handleBackKey() {
        if (insertMode) {
            if (2 == viewState.index) {
                handleBackAction();
            } else {
                finishWithCancel();
            }
        } else {
            handleBackAction();
        }
    }

    /**
     * Shows the message from msgId as the field's error and moves focus to the field.
     */
    private void showFieldError(EditText view, int msgId) {
        if (null != view) {
            view.setError(getResources().getString(msgId));
            view.requestFocus();
        }
    }

    /**
     * Text made only of spaces counts as empty, and a null field as not filled.
     */
    private boolean isFieldFilled(EditText view) {
        if (null == view)
            return false;
        String field = view.getText().toString().trim();
        return field.length() != 0;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every page of the pager is offered each long-press menu; only the page shown owns it.
        if (!getUserVisibleHint()) {
            return false;
        }
        // Positions that canShowContextMenu rejects are passed on to the base class.
        final int position = getContextPosition(item.getMenuInfo());
        if (!canShowContextMenu(position)) {
            return super.onContextItemSelected(item);
        }

        boolean handled = true;
        BookmarkAdapter adapter = getBookmarkAdapter();
		// Rows in a type 0 folder and special rows are reported as handled without any action.
		if (adapter.getCurrentFolderType() == 0 || adapter.isSpecialAt(position)) {
			return handled;
		}

        String title = adapter.getTitleAt(position);
        String url = adapter.getUrlAt(position);
        boolean isFolder = adapter.isFolderAt(position);
        switch (item.getItemId()) {
            case R.id.open_menu_id:
                if (!isFolder) {
                    openUrl(url);
                }
                break;
            case R.id.copy_link_menu_id:
                copyToClipboard(url);
                break;
            case R.id.edit_menu_id:
                editBookmark(position);
                break;
            case R.id.share_menu_id:
                if (!isFolder) {
                    openLink(url);
                }
                break;
            case R.id.add_speeddial_menu_id:
                if (!isFolder) {
                    addToSpeedDial(title, url);
                }
                break;
            case R.id.set_home_menu_id:
                if (!isFolder) {
                    openHomepageSettings(url);
                }
                break;
            // The shortcut item adds a home-screen shortcut through shareBookmark, while the share
            // item above sends the URL through openLink.
            case R.id.add_shortcut_menu_id:
                if (!isFolder) {
                    shareBookmark(title, url);
                }
                break;
            case R.id.remove_menu_id:
                // Folders are asked about first; single bookmarks are deleted at once without a
                // dialog.
                confirmDelete(position);
                break;
            default:
                break;
        }

        return handled;
    }

	public void refreshActivityToolbar(){
		activity.disablePaging();
	}

    /**
     * Builds the long-press menu for the row. Paging is enabled before the type 0 and special-row
     * check, so it is enabled even when no menu is built; for folders six URL-only items are
     * hidden.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        final int position = getContextPosition(menuInfo);
        if (!canShowContextMenu(position)) {
            Logger.debug("bookmark", "not allow to show context menu, just skip");
            return;
        }

        BookmarkAdapter adapter = getBookmarkAdapter();
        if (null == adapter) {
            Logger.debug("bookmark", "apdater is null, just skip");
            return;
        }

        // always enable paging for context menu
        activity.enablePaging();

        final boolean isFolder = adapter.isFolderAt(position);
        if (adapter.getCurrentFolderType() == 0 || adapter.isSpecialAt(position)) {
            return;
        }

		activity.getMenuInflater().inflate(2131755008, menu);
        if (isFolder) {
            menu.findItem(R.id.open_menu_id).setVisible(false);
            menu.findItem(R.id.copy_link_menu_id).setVisible(false);
            menu.findItem(R.id.share_menu_id).setVisible(false);
            menu.findItem(R.id.add_speeddial_menu_id).setVisible(false);
            menu.findItem(R.id.add_shortcut_menu_id).setVisible(false);
            menu.findItem(R.id.set_home_menu_id).setVisible(false);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Allows a menu only for a real position on the list screen in browse mode, and not when the
     * folder is empty or the position is the ad slot.
     */
    private boolean canShowContextMenu(int position) {
        if (-1 == position) {
            return false;
        }
        if ((viewState.index != 0)
                || (viewState.mode != 0)) {
            return false;
        }

        BookmarkAdapter adapter = getBookmarkAdapter();
        if (adapter instanceof BookmarkAdapter) {
            BookmarkAdapter bkAdapter = (BookmarkAdapter)adapter;
            if (null == bkAdapter || bkAdapter.isFolderEmpty() || position == bkAdapter.getNativeAdPosition()) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Opens the speed-dial editor for this URL at the next free order. When the speed dial is
     * full, it shows a message and returns false instead.
     */
    private boolean addToSpeedDial(String title, String url) {
        if (!BrowserDb.canAddSpeedial(activity.getContentResolver())) {
            activity.handleTextInput(null, getString(2131231134));
            return false;
        }

        int order = BrowserDb.getNextSpeedialOrder(activity, BrowserDb.noId);
        BrowserDb.startEditSpeedial(activity, 0, order, BrowserDb.noId, -1L, url,
                title);

        return true;
    }

    private void shareBookmark(String title, String url) {
        BrowserUtils.addHomeShortcut(activity, url, title, null, null);
    }

    /**
     * Returns -1 when the menu info is not AdapterContextMenuInfo, which includes null, since
     * instanceof is false for null.
     */
    private int getContextPosition(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = null;
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        }
        if (null != info) {
            return info.position;
        } else {
            return -1;
        }

    }

    /**
     * Opens the edit form for a selectable row after ending any drag. original identifies the row;
     * edited and parent both start as the current folder but are separate objects, so changing the
     * parent in the picker leaves edited, where back returns to, unchanged.
     */
    void editBookmark(int position) {
        if (-1 != position) {
            BookmarkAdapter adapter = getBookmarkAdapter();
            if (null != adapter && adapter.canSelectAt(position)) {
                DragListView listView = getMainListView();
                if (listView.isDragging()) {
                    listView.finishDrag();
                }

                long childId = adapter.getFolderIdAt(position);
                int childType = adapter.getCurrentFolderType();
                BookmarkFolderRef original = new BookmarkFolderRef(childId, childType);
                BookmarkFolderRef edited = new BookmarkFolderRef(adapter.getCurrentFolderId(),
                        adapter.getCurrentFolderType());
                BookmarkFolderRef parent = new BookmarkFolderRef(adapter.getCurrentFolderId(),
                        adapter.getCurrentFolderType());
                if (adapter.isFolderAt(position)) {
                    showEditFolderView(adapter.getTitleAt(position), true, original, edited, parent);
                } else {
                    showEditBookmarkView(adapter.getTitleAt(position), adapter.getUrlAt(position),
                            original, edited, parent);
                }
            }
        }
    }

    /**
     * Deletes the row at a selectable position, asking first only when it is a folder.
     */
    private void confirmDelete(int position) {
        if (-1 != position) {
            final BookmarkAdapter adapter = getBookmarkAdapter();
            if (adapter != null && adapter.isSelectable(position)) {
                final boolean isFolder = adapter.isFolderAt(position);
                ArrayList<Integer> param = new ArrayList<Integer>();
                param.add(position);

                if (isFolder) {
					showDeleteConfirm(param, true);
                } else {
                    deleteBookmarksAsync(param);
                }
            }
        }
    }

    private void openUrl(String url) {
        // The URL is returned as the result Intent's action, with new_window set to true.
        finishWithResult(url, true, -1);
    }

    private void openLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            BrowserDb.shareUrl((Context)activity, link,
                    getString(2131230776));
        }
    }

    /**
     * Uses the text-only android.text.ClipboardManager; empty URLs and a missing service are
     * skipped.
     */
    private void copyToClipboard(String url) {
        if (!TextUtils.isEmpty(url)) {
            ClipboardManager cm = (ClipboardManager)activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != cm) {
                cm.setText(url);
            }
        }
    }

    /**
     * Starts PreferencesActivity with key set to homepage and the URL as an extra; does nothing
     * for an empty URL.
     */
    private void openHomepageSettings(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, PreferencesActivity.class);
            intent.putExtra("key", "homepage");
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    private void finishWithCancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Finishes with RESULT_OK. The action and new_window extras are added only when an action is
     * given; update_speedial_thumbnail is always added, -1 when there is none.
     */
    void finishWithResult(String action, boolean newWindow, long speedialId) {
        Intent intent = new Intent();
        if (null != action) {
            intent.setAction(action);
            intent.putExtra("new_window", newWindow);
        }
        intent.putExtra("update_speedial_thumbnail", speedialId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.e("bookmark", "--- BrowserBookmarksPage onCreate---");

		// Must run before onCreateView, since every view method uses activity.
		activity = (ComboActivity) getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Logger.e("bookmark", "--- BrowserBookmarksPage onCreateView---");
		// The layout is inflated first, because initViews looks up its views.
		rootView = inflater.inflate(2130903047, container, false);

		initViews();

        // insert bookmark mode: url and title may be null
        final Intent intent = activity.getIntent();
		// Registers this fragment's tag with the activity.
		activity.setBookmarkPage(this.getTag());
        if (intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_INSERT)) {
            // Insert start: the form opens as screen 1 with the root of type 1 as parent. Missing
            // url or title extras become empty strings, and both are trimmed.
            insertMode = true;

            String url = null;
            String title = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                url = extras.getString("url");
                title = extras.getString("title");
            }
            if (title == null) {
                title = "";
            }
            if (url == null) {
                url = "";
            }
            title = title.trim();
            url = url.trim();
            viewState = new BookmarkEditState();
            viewState.index = 1;
            View boomarkInsertView = showEditView(2, true, false);
            viewState.view = boomarkInsertView;
            viewState.original = null;
            viewState.edited = null;
            viewState.parent = new BookmarkFolderRef(0L, 1);

            fillEditFields(title, url, getFolderTitle(viewState.parent.id, viewState.parent.type));
            updateToolbars();
            hideBottomToolbar();
            updateBottomButtons();
        } else {
            // Browse start: the list opens on the folder saved in BrowserSettings, and only this
            // path registers the root-change receiver.
            insertMode = false;
            BrowserSettings settings = BrowserSettings.getInstance();
            long currentFolder = settings.getCurrentFolderId();
            int currentFolderType = settings.getCurrentFolderType();

            viewState = new BookmarkEditState();
            viewState.index = 0;
            viewState.mode = 0;
            viewState.view = setupBookmarkView(currentFolder, currentFolderType);
            viewState.original = null;
            viewState.edited = null;
            viewState.parent = null;

            updateToolbars();
            updateTopButtons();
            registerRootReceiver();
        }
        Logger.e("bookmark", "--- BrowserBookmarksPage onCreateView--- end");

        return rootView;
    }

	/**
	 * Builds the separate bar with its six action and browsing buttons plus the toggle, all
	 * sharing one click listener, and then applies the theme and the toggle icon.
	 */
	private void initToolbar() {
		Logger.e("bookmark", "bookmarks page initToolbar === ");
		bottomBar = (LinearLayout) LayoutInflater.from(activity).inflate(2130903048, null);
		topToolbar = (RelativeLayout) bottomBar.findViewById(R.id.bookmark_top_bottombar);
		bottomToolbar = (LinearLayout) bottomBar.findViewById(R.id.bookmark_bottom_bottombar);

		topLeftButton = (TextView)topToolbar.findViewById(R.id.bookmark_top_bottombar_btn_l);
		topRightButton = (TextView)topToolbar.findViewById(R.id.bookmark_top_bottombar_btn_r);

		firstButton = (TextView)bottomToolbar.findViewById(R.id.bookmark_bottom_bottombar_btn_w1);
		secondButton = (TextView)bottomToolbar.findViewById(R.id.bookmark_bottom_bottombar_btn_w2);
		thirdButton = (TextView)bottomToolbar.findViewById(R.id.bookmark_bottom_bottombar_btn_w3);
		fourthButton = (TextView)bottomToolbar.findViewById(R.id.bookmark_bottom_bottombar_btn_w4);

		toggleButton = (TextView)bottomToolbar.findViewById(R.id.bookmark_bottom_bottombar_btn_w5);

		topLeftButton.setOnClickListener(toolbarClickListener);
		topRightButton.setOnClickListener(toolbarClickListener);

		firstButton.setOnClickListener(toolbarClickListener);
		secondButton.setOnClickListener(toolbarClickListener);
		thirdButton.setOnClickListener(toolbarClickListener);
		fourthButton.setOnClickListener(toolbarClickListener);
		toggleButton.setOnClickListener(toolbarClickListener);

		applyThemeToBottomBar(ThemeManager.getInstance().getCurrentTheme());
		updateHomeButtonIcon();
	}

	public View getBottomBar() {
		return bottomBar;
	}

	/**
	 * Detaches the list and closes the adapter's cursor and query, then clears the lazily created
	 * views and adapters so the next onCreateView builds them again and ensureEditView looks its
	 * rows up again. The receiver is unregistered before the base call.
	 */
	@Override
	public void onDestroyView() {
		Logger.e("bookmark", "--- BrowserBookmarksPage onDestroyView---");
		rootView = null;
		headerImage = null;
		contentFrame = null;
		footerImage = null;

		bottomBar = null;

		if (null != mainListView) {
			mainListView.setAdapter(null);
			mainListView = null;
		}

		if (null != bookmarkAdapter) {
			bookmarkAdapter.closeCursor();
			bookmarkAdapter.cancelQuery();
			bookmarkAdapter = null;
		}

		if (null != folderAdapter)
			folderAdapter = null;
		editView = null;
		unregisterRootReceiver();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("bookmark", "--- BrowserBookmarksPage onDestroy---");
	}

    final void requestSync() {
        SyncPreferences syncPrefs = SyncPreferences.getInstance();
        // A sync is requested only when auto sync is on.
        if (syncPrefs.isAutoSync()) {
            FirefoxSyncService.requestSync(activity);
        }
    }



    /**
     * Updates the toggle button's icon.
     */
    final void updateHomeButtonIcon() {
    	// Both branches use the same label; isCloudCenterNew only picks the icon.
    	if(BrowserSettings.getInstance().isCloudCenterNew(activity)){
    		toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(2130837803), null, null);
    		toggleButton.setText(2131231015);
    	}else{
        	toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(2130837802), null, null);
        	toggleButton.setText(2131231015);
    	}
    }

    private void registerRootReceiver() {
		Logger.debug("bookmark", "registerChangeToRootReceiver");
		// Registers only once; the field stays set until unregisterRootReceiver.
		if (null == rootChangeReceiver) {
            rootChangeReceiver = new RootChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter("com.sollato.tablet.bookmark.CHANGE_TO_ROOT");
            // The broadcast comes from this app only (CloudCenterActivity). Android 13 and
            // later want that said, and apps targeting 14 must say it.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(rootChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(rootChangeReceiver, intentFilter);
            }
        }
    }

    private void unregisterRootReceiver() {
		Logger.debug("bookmark", "unregisterChangeToRootReceiver");
		// Safe to call when nothing was registered, as happens in insert mode.
		if (null != rootChangeReceiver) {
			activity.unregisterReceiver(rootChangeReceiver);
            rootChangeReceiver = null;
        }
    }

    public void setAd(NativeAd ad) {
		// An ad that arrives before the adapter exists is dropped.
		if (bookmarkAdapter != null) {
			bookmarkAdapter.setNativeAd(ad);
		}
	}


}
