/*
 * Shows a popup that, depending on addMode, either edits a bookmark's title, URL and destination
 * folder or confirms deleting the bookmarks stored for one URL. showPopupDialog builds
 * DialogParams and reuses a single PopupDialog, and the listener objects created at the bottom
 * call back into the package-private methods onConfirm, onBackButton, onRemoveConfirm and
 * onRemoveCancel. In add mode the form panel and the folder list share one inflated view, and the
 * editor swaps which of them is visible. The folder type held in folderType decides where a save
 * goes: type 1 goes to the local store through BookmarkManager, and any other type goes to the
 * synced store through BookmarkUtils. Outcomes are reported to an optional PopupEditorCallback.
 */
package com.sollato.tablet.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.firefoxsync.BookmarkUtils;
import com.sollato.tablet.firefoxsync.FirefoxSyncService;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.MyEditText;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

import java.util.ArrayList;

public class BookmarkPopupEditor {
    private Context context;
    PopupEditorCallback callback;
    /**
     * True shows the add/edit form and false shows the remove question. It is package-visible
     * because the button listeners read it to pick a handler.
     */
    boolean addMode;

    private String title, url;
    /**
     * bookmarkId is the id of the local bookmark that fillFields found for the URL, or 0 when
     * there is none. A nonzero id makes saveBookmarkEntry edit that row instead of inserting one.
     * folderId 0 means the root of the store chosen by folderType.
     */
    private long bookmarkId, folderId;
    /**
     * 1 is a local folder and 2 is a synced folder. getFolderLabel returns an empty label for any
     * other value.
     */
    private int folderType;

    /**
     * Built lazily by showFolderPicker and set back to null by DismissListener, so each dialog
     * session starts with a fresh adapter.
     */
    BookmarkFolderAdapter adapter;
    private PopupDialog dialog;
    private View contentView;
    View formLayout;
    private MyEditText titleEdit, urlEdit;
    private TextView folderText;
    ListView folderList;

    /**
     * Only stores the values. The views are inflated the first time the dialog is shown in add
     * mode.
     */
    public BookmarkPopupEditor(Context ctx, String title, String url, boolean addBookmark) {
        Logger.debug("popupeditor", "DFBookmarksPopupEditor ctor addbookmark=" + addBookmark);

        this.title = title;
        this.url = url;
        this.addMode = addBookmark;
        this.context = ctx;
    }

    /**
     * The new values take effect on the next showPopupDialog, because the form fields are filled
     * from them only there.
     */
    public void setTitleUrlAndAction(String title, String url, boolean addBookmark) {
        Logger.debug("popupeditor", "setTitleUrlAndAction addbookmark=" + addBookmark);

        this.title = title;
        this.url = url;
        this.addMode = addBookmark;
    }

    public void showPopupDialog() {
        Logger.debug("popupeditor", "showPopupDialog");

        DialogParams dp = new DialogParams();

        Resources res = context.getResources();
        dp.selectedIcon = res.getDrawable(R.drawable.bookmark_edit);
        // Add mode puts the inflated form in as a custom view. Remove mode shows only a question
        // message and never inflates the form.
        if (addMode) {
            dp.title = res.getString(R.string.add_bookmark);
            initFolderView();
            dp.customView = contentView;
            dp.width = LayoutParams.MATCH_PARENT;
            dp.height = LayoutParams.WRAP_CONTENT;
        } else {
            dp.title = res.getString(R.string.remove_bookmark);
            dp.listMessage = res.getString(R.string.question_delete_bookmark);
        }

        dp.message = res.getString(R.string.ok);
        dp.positiveButtonTextId = 1;
        dp.positiveClickListener = this.leftButtonListener;

        dp.neutralButtonText = res.getString(R.string.cancel);
        dp.neutralButtonTextId = 1;
        dp.neutralClickListener = this.rightButtonListener;

        // Reusing the dialog keeps the same content view and listeners across shows. Only the
        // params are replaced.
        if (null == dialog) {
            dialog = new PopupDialog(context, dp);
        } else {
            dialog.setParams(dp);
        }

        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * The layout is inflated and wired only once. Every call after that only resets the form: the
     * fields are refilled, errors are cleared and the form is shown with the picker hidden.
     */
    private void initFolderView() {
        if (null == contentView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.dialog_edit_bookmark, null, false);
            titleEdit = (MyEditText) contentView.findViewById(R.id.title_edit);
            urlEdit = (MyEditText) contentView.findViewById(R.id.url_edit);
            folderText = (TextView) contentView.findViewById(R.id.folder_name);
            folderText.setText(getFolderLabel(folderId, folderType));
            folderList = (ListView) contentView.findViewById(R.id.folder_list);
            formLayout = (View) contentView.findViewById(R.id.edit_panel);

            // The click target is the parent row of the folder label, not the label itself, so a
            // tap anywhere on that row opens the picker.
            View folderView = (View) folderText.getParent();
            folderView.setOnClickListener(this.folderClickListener);

            folderList.setOnItemClickListener(this.itemClickListener);

            applyListStyle();
        }
        
        fillFields(title, url);
        titleEdit.setError(null);
        urlEdit.setError(null);
        // Even if the dialog was dismissed while the picker was open, it always reopens on the
        // form.
        formLayout.setVisibility(View.VISIBLE);
        folderList.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public void applyListStyle() {
        if (null != folderList) {
            Resources res = context.getResources();
            folderList.setBackgroundDrawable(res.getDrawable(R.drawable.popdetailbg));
            folderList.setCacheColorHint(res.getColor(R.color.transparent));
            folderList.setSelector(res.getDrawable(R.drawable.indicator_autocomplete));
            folderList.setDivider(res.getDrawable(R.drawable.divide_line));
        }
    }

    /**
     * The existing bookmark is looked up by the URL passed in, not by what the user types later.
     * Calling this again resets the destination to the local root, so a folder picked in an
     * earlier session is not kept.
     */
    private void fillFields(String title, String url) {
        setFieldText(titleEdit, title);
        setFieldText(urlEdit, url);

        HistoryBookmark itemBookmark = BookmarkManager2.findBookmarkByUrl(context, url);
        if (itemBookmark != null) {
        	bookmarkId = itemBookmark.getId();       	
        } else {
        	Logger.error("popupeditor", "bookmark popup editor, invalid DB id!!!");
        	bookmarkId = 0;
        }

        // Folder id 0 with type 1 is the local root, which is labelled with the bookmarks_folder
        // string.
        this.folderId = 0;
        this.folderType = 1;
        folderText.setText(getFolderLabel(folderId, folderType));
    }

    /**
     * The first call creates the adapter with the current folder preselected and the current
     * theme. Later calls reload it with the current folder. Attaching the adapter to folderList is
     * left to FolderButtonClickListener.
     */
    final void showFolderPicker() {
        if (null == adapter) {
            adapter = new BookmarkFolderAdapter(context, folderId, folderType);
        	adapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        } else {
        	adapter.reload(folderId, folderType);
        }
    }
    
    /**
     * Maps the pair to a display name. For example, (0, 1) gives the bookmarks_folder string, (42,
     * 2) gives the title of synced item 42 from BookmarkUtils, and (5, 3) gives "".
     */
    private String getFolderLabel(long id, int folderType) {
        String label = "";
        switch (folderType) {
            // local bookmarks
            case 1:
                label = (0L == id) ? context.getString(R.string.bookmarks_folder)
                        : BookmarkManager.getBookmarkTitle(context, id);
                break;
            // Firefox synced bookmarks
            case 2:
                label = (0L == id) ? context.getString(R.string.firefox_bookmarks_folder)
                        : BookmarkUtils.getBookmarkTitle(context, id);
                break;
            default:
                break;
        }

        return label;
    }
    
    public void setCallback(PopupEditorCallback callback) {
        this.callback = callback;
    }

    /**
     * The second button reads Back while the picker is visible, because onBackButton then returns
     * to the form instead of closing the dialog.
     */
    final void updateButtonLabel() {
        Resources res = context.getResources();
        if (folderList.getVisibility() == View.VISIBLE) {
            dialog.setNegativeText(res.getString(R.string.dlg_back));
        } else {
            dialog.setNegativeText(res.getString(R.string.cancel));
        }
    }

    /**
     * OK has two roles. While the picker is visible it commits the adapter's selection as the
     * destination and returns to the form. Otherwise it validates and saves. The title is checked
     * first, so if both fields are empty only the title shows an error.
     */
    final void onConfirm() {
        if (folderList.getVisibility() == View.VISIBLE) {
            if (null != adapter) {
                this.folderId = adapter.getSelectedId();
                this.folderType = adapter.getSelectedType();

                String label = getFolderLabel(folderId, folderType);
                folderText.setText(label);
            }

            formLayout.setVisibility(View.VISIBLE);
            folderList.setVisibility(View.GONE);
            updateButtonLabel();
        } else if (!isFilled(titleEdit)) {
            showFieldError(titleEdit, R.string.needtitle);
        } else if (!isFilled(urlEdit)) {
            showFieldError(urlEdit, R.string.needurl);
        } else {
        	Uri uri;
        	// Only type 1 saves locally, and every other folder type takes the synced path.
        	if (1 == this.folderType){
        		uri = saveBookmarkEntry();
        	}
        	else{
        		uri = saveSyncedEntry();
        	}
        	
        	// On a null result, such as a duplicate URL, the dialog stays open with the field
        	// error shown and onSaved is not called.
        	if(uri != null){
        		dialog.dismiss();
        		if (callback != null) {
        			callback.onSaved(uri);
        		}
        	}
        }
    }
	
    /**
     * Trims both fields and normalizes the URL through BrowserUtils.normalizeUrl before the
     * duplicate check. If any local bookmark already has that normalized URL, the method shows an
     * error on the URL field and returns null. Otherwise it edits bookmarkId, or inserts a new
     * bookmark into folderId and keeps the new id parsed from the returned URI.
     */
    private Uri saveBookmarkEntry() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        url = BrowserUtils.normalizeUrl(url);
        Uri uri = null;

        // make sure bookmark not already exist in DB.
        ContentResolver cr = context.getContentResolver();
        Uri bookmarkUri = BookmarkManager.getBookmarkUriByUrl(cr, url);
        if (bookmarkUri != null) {
            showFieldError(urlEdit, R.string.edit_duplicate_url);
            return uri;
        }

        if (bookmarkId != 0) {
        	uri = BookmarkManager.editBookmark(context, cr, bookmarkId, url, title, folderId);
        } else {
        	uri = BookmarkManager.addBookmark(context, cr, url, title, null, false, 0, folderId, true);
            if(uri != null){
                bookmarkId = ContentUris.parseId(uri);            	
            }
        }
        
        return uri;
    }
    
    /**
     * The URL is trimmed but not normalized, and no duplicate check runs before the insert. A sync
     * is requested only after a successful insert.
     */
    private Uri saveSyncedEntry(){
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        Uri uri = BookmarkUtils.insertBookmark(context, title, url, folderId);
        if(uri != null){
        	syncIfEnabled();        	
        }
        
        return uri;
    }

    /**
     * Deletes by the URL the editor was opened with, and handles the two stores separately. The
     * local copy is removed only if a local bookmark has the URL. findIdAndParentByUrl returns
     * {id, parent} for a synced copy or null. onRemoved is called even when neither store held the
     * URL.
     */
    final void onRemoveConfirm() {
        ContentResolver cr = context.getContentResolver();
        
        long oldId = 0, oldParent = 0;
    	Uri uri = BookmarkManager.getBookmarkUriByUrl(cr, url);
    	if (uri != null) {
        	BookmarkManager.removeFromBookmarks(context, cr, url);
    	}
    	
    	long ret[] = BookmarkUtils.findIdAndParentByUrl(cr, url);
    	if(ret != null){
    		oldId = ret[0];
    		oldParent = ret[1];
            ArrayList<Long> bookmarks = new ArrayList<Long>();
            bookmarks.add(oldId);
    		BookmarkUtils.deleteBookmarks(context, bookmarks, oldParent);        		
            syncIfEnabled();        	
    	}

        if (callback != null) {
            callback.onRemoved();
        }
        
        dialog.dismiss();
    }
    
    final void onRemoveCancel() {
        Logger.debug("popupeditor", "remove bookmarks, canceled");
        if (callback != null) {
            callback.onCancel();
        }
        dialog.dismiss();
    }

    /**
     * In the picker, Back drops the adapter's selection without changing folderId or folderType.
     */
    final void onBackButton() {
        if (folderList.getVisibility() == View.VISIBLE) {// folder list is
                                                         // displayed, go back to
                                                         // edit panel
            folderList.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
            updateButtonLabel();
        } else { // else cancel the dialog.
            if (callback != null)
                callback.onCancel();
            dialog.dismiss();
        }
    }

    /**
     * Sets the error text and moves focus to that field. A null field is ignored.
     */
    private void showFieldError(EditText edittext, int errorResid) {
        if (edittext != null) {
            Resources resources = context.getResources();
            edittext.setError(resources.getString(errorResid));
            edittext.requestFocus();
        }
    }

    /**
     * Text made only of whitespace counts as empty. For example, "  " gives false.
     */
    private boolean isFilled(EditText edittext) {
        return edittext != null && edittext.getText().toString().trim().length() != 0;
    }

    /**
     * Fills the EditText with the trimmed text and moves the cursor to its end.
     * 
     * @param edittext
     *            The EditText to fill with text
     * @param text
     *            The text to put in edittext
     */
    private void setFieldText(EditText edittext, String text) {
        // A null text becomes an empty field with the cursor at 0. For any other text, the trimmed
        // text is set and the cursor is placed after its last character.
        if (text != null) {
            text = text.trim();
            edittext.setText(text);

            int length = text.length();
            Selection.setSelection(edittext.getText(), length);
        } else {
            edittext.setText("");
            Selection.setSelection(edittext.getText(), 0);
        }
        // An error is cleared only when the field ends up non-empty, so an empty field keeps any
        // error it already had.
        if (isFilled(edittext)) {
            edittext.setError(null);
        }
    }

    /**
     * Hide the soft keyboard from the user.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Does nothing until the form has been inflated, because the window token comes from
        // contentView.
        if (null != contentView && imm.isActive()) {
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing before the first showPopupDialog.
     */
    public void refresh() {
        if (null != dialog) {
            dialog.refresh();
        }
    }

    /**
     * Used by the synced save and by removal. A sync is requested only when the auto-sync
     * preference is on.
     */
    private void syncIfEnabled(){
        if(SyncPreferences.getInstance().isAutoSync()){
            FirefoxSyncService.requestSync(context);
        }        
    }

    /**
     * Created once per editor, each holding this editor, and passed to the dialog on every show.
     */
    private View.OnClickListener leftButtonListener = new LeftButtonClickListener(this);
    private View.OnClickListener rightButtonListener = new RightButtonClickListener(this);
    private DialogInterface.OnDismissListener dismissListener = new DismissListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private View.OnClickListener folderClickListener = new FolderButtonClickListener(this);
}
