/*
 * Shows browsing history in a list inside a ViewAnimator, with a header of two buttons, and
 * reports back to the host ComboActivity as an activity result. One HistoryAdapter supplies the
 * rows and is switched between modes. Kind 2 rows carry URLs. Kind 3 rows act as groups: tapping
 * one switches the adapter to the mode stored in the row's timestamp field. Choosing a URL, or
 * going back while in mode 0, sets RESULT_OK with a history_cleared extra and finishes the
 * activity. Row context menus offer open, copy, edit, speed dial, homepage and share for URLs, and
 * delete for groups.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkData;
import com.sollato.tablet.bookmark.BookmarkPopupEditor;
import com.sollato.tablet.bookmark.HistoryAdapter;
import com.sollato.tablet.bookmark.PopupEditorCallback;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;
import com.facebook.ads.NativeAd;

public class HistoryFragment extends Fragment implements
        View.OnCreateContextMenuListener, View.OnLongClickListener {

    /**
     * Host activity, cast in onCreate, so attaching this fragment to any other activity type fails
     * with a ClassCastException.
     */
    ComboActivity activity;

    protected LinearLayout rootView;

    protected ImageView leftIcon;
    protected ViewAnimator animator;
    protected ImageView rightIcon;

    protected View headerView;
    protected TextView newBookmarkButton;
    protected TextView newFolderButton;

    private ListView listView;
    /**
     * One adapter is reused across every mode. setMode creates it on first use, and onDestroyView
     * closes its cursor and drops it, so the next view gets a fresh one.
     */
    HistoryAdapter adapter;

    /**
     * Read from the host intent's disable_new_window extra in onCreateView. When true, it hides
     * the open-in-new-window item on URL rows.
     */
    private boolean disableNewWindow;

    /**
     * Both dialogs are built on first use and reused afterwards; later calls only replace their
     * contents.
     */
    private PopupDialog menuDialog;
    private BookmarkPopupEditor editDialog;
    private PopupEditorCallback dialogListener = new BookmarkChangeHandler(this);

    private Toast toast;
    /**
     * Copied into the history_cleared extra of each result intent by putClearedFlag, which then
     * resets it to false.
     */
    boolean historyCleared = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("history", "--- BrowserHistoryPage onCreate---");
        this.activity = (ComboActivity) getActivity();

    }

    @Override
    public void onPause() {
        super.onPause();
        dismissMenuDialog();
        dismissEditDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.history_home,
                container, false);
        // initHeader must run before applyTheme, which dereferences newBookmarkButton and
        // newFolderButton.
        initHeader();
        
        leftIcon = ((ImageView) rootView.findViewById(R.id.history_left_icon));

        animator = ((ViewAnimator) rootView.findViewById(R.id.history_animator));

        rightIcon = ((ImageView) rootView
                .findViewById(R.id.history_right_icon));

        // applyTheme also needs the animator and both icons, so it has to follow their lookups.
        // listView is still null at this point, so its list styling is skipped and ensureListView
        // applies it instead.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        
        setupList();

        // Depends on onCreate having already set activity.
        disableNewWindow = this.activity.getIntent()
                .getBooleanExtra("disable_new_window", false);
        updateNewFolderButton();
        
        // The new-bookmark button runs handleBack, which goes up a mode or finishes. The
        // new-folder button runs showMenu, which opens the clear dialog.
        this.newBookmarkButton.setOnClickListener(new HistoryNewBookmarkClickListener(this));
        this.newFolderButton.setOnClickListener(new HistoryNewFolderClickListener(this));

        // Registered once the header exists, since the host may show it right away.
        activity.setAdPage(getTag());
        return rootView;
    }

    @Override
    public void onDestroyView () {
        // Drops view references and detaches the adapter before closing its cursor and cancelling
        // loading. Because adapter is nulled, setMode builds a new one on the next onCreateView.
        rootView = null;
        leftIcon = null;
        animator = null;
        rightIcon = null;
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter.closeCursor();
            adapter.cancelLoad();
            adapter = null;
        }
        headerView = null;
        dismissEditDialog();
        
        super.onDestroyView();
    }

    /**
     * Restyles the header buttons, the animator background and padding, both corner icons and the
     * list, then redraws the rows. It dereferences header and animator views without checks, so it
     * only works between onCreateView and onDestroyView.
     */
    public void applyTheme(BoatTheme theme) {
        this.newBookmarkButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                theme.getDrawable(R.drawable.switch_add_bookmark),
                null,
                null);
        this.newBookmarkButton.setText(R.string.new_bookmark);
        
        this.newFolderButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                theme.getDrawable(R.drawable.switch_add_folder),
                null,
                null);
        this.newFolderButton.setText(R.string.new_folder);

        Drawable animator_bg = theme.getDrawable(R.drawable.animator_bg);
        animator_bg = ThemeManager.applyTileMode(animator_bg);
        animator.setBackgroundDrawable(animator_bg);
        Rect animator_bg_rect = new Rect();
        // Uses the drawable's own padding when it reports one. For example, insets of 8 on each
        // side give the animator 8 of padding per side. Otherwise padding is reset to zero so a
        // previous theme's padding does not remain.
        if(animator_bg.getPadding(animator_bg_rect)) {
            animator.setPadding(animator_bg_rect.left,
                                animator_bg_rect.top,
                                animator_bg_rect.right,
                                animator_bg_rect.bottom);
        }else {
            animator.setPadding(0, 0, 0, 0);
        }
        
        Drawable lc = theme.getDrawable(R.drawable.left_corner);
        lc = ThemeManager.applyTileMode(lc);
        leftIcon.setBackgroundDrawable(lc);
        
        Drawable rc = theme.getDrawable(R.drawable.right_corner);
        rc = ThemeManager.applyTileMode(rc);
        rightIcon.setBackgroundDrawable(rc);

        applyListStyle(theme);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void initHeader() {
        // Inflated without a parent and not attached to rootView here; getHeaderView hands it out.
        headerView = LayoutInflater.from(activity).inflate(R.layout.history_header, null);
        newBookmarkButton = (TextView)headerView.findViewById(R.id.history_new_bookmark_v);
        newFolderButton = (TextView)headerView.findViewById(R.id.history_new_folder_v);
        // Long-pressing either header button shows its label as a toast.
        newBookmarkButton.setOnLongClickListener(this);
        newFolderButton.setOnLongClickListener(this);
    }

    
    public View getHeaderView() {
        return headerView;
    }
    

    /**
     * Resets to mode 0, creating the adapter if needed, ensures the list exists and installs
     * HistoryItemClickListener. switchMode installs AdapterItemForwarderB instead, so the
     * item-click handler depends on how the current mode was entered.
     */
    private void setupList() {
        setMode(0);
        ensureListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    /**
     * On the first call, creates the adapter in the requested mode and themes it. Afterwards,
     * asking for the current mode only refreshes the data, and any other mode is passed to the
     * adapter.
     */
    private void setMode(int mode) {
        if (adapter == null) {
            adapter = new HistoryAdapter(activity, this, mode);
            adapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        } else {
            if (mode == adapter.getMode()) {
                adapter.refresh();
            } else {
                adapter.setMode(mode);
            }
        }
    }

    /**
     * The list is created once and added as the animator's only child; later calls reuse it.
     */
    private void ensureListView() {
        if (listView == null) {
            listView = new ListView(activity);
            listView.setOnCreateContextMenuListener(this);
            animator.addView(listView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Styled here because the list did not yet exist when applyTheme first ran.
            applyListStyle(ThemeManager.getInstance().getCurrentTheme());
        }
    }


    /**
     * Kind 2 rows with a non-empty URL open it in the current window, which finishes the activity.
     * Kind 3 rows switch to the mode held in their timestamp (a timestamp of 3 gives mode 3) and
     * re-check the new-folder button. Null rows and other kinds are ignored.
     */
    final void onHistoryItemClick(AdapterView<?> parent, View v,
            int position, long id) {
        if (adapter != null) {
            BookmarkData data = (BookmarkData) adapter.getItem(position);
            if(data != null)
            switch (data.kind) {
            case 2:
                if (!TextUtils.isEmpty(data.url)) {
                    openUrl(data.url, false);
                }
                break;
            case 3:
                switchMode((int) data.timestamp);
                updateNewFolderButton();
                break;
            }
        }
    }
    
    /**
     * Does nothing until the list exists. The cache colour hint lookup is wrapped so that a theme
     * without that colour only prints a stack trace.
     */
    private void applyListStyle(BoatTheme theme) {
        if (listView != null) {
            listView.setBackgroundDrawable(theme.getDrawable(R.drawable.center_bg));
            listView.setDivider(theme.getDrawable(R.drawable.history_divider));
            listView.setSelector(theme.getDrawable(R.drawable.history_item_selector));
            try {
                listView.setCacheColorHint(theme.getColor(R.color.listview_cacheColorHint));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like setupList, but with a mode chosen by the caller and AdapterItemForwarderB as the
     * item-click listener.
     */
    private void switchMode(int mode) {
        setMode(mode);
        ensureListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterItemForwarderB(this));
    }

    /**
     * Opens any row that has a non-empty URL, whatever its kind.
     */
    final void onBookmarkItemClick(AdapterView<?> parent, View v,
            int position, long id) {
        if (adapter != null) {
            BookmarkData data = (BookmarkData) adapter.getItem(position);
            if (data != null && !TextUtils.isEmpty(data.url)) {
                openUrl(data.url, false);
            }
        }
    }

    public void handleBack() {
        navigateUp();
    }

    public void showMenu() {
        showClearDialog();
    }

    /**
     * In a nonzero mode, returns to mode 0 through setupList. In mode 0, or with no adapter,
     * finishes the activity with the result intent.
     */
    final void navigateUp() {
        if (adapter != null && adapter.getMode() != 0) {
            setupList();
            updateNewFolderButton();
        } else {
            finishWithResult();
        }
    }

    /**
     * Disables the button while the adapter reports no items. Before the view exists it does
     * nothing.
     */
    public void updateNewFolderButton() {
        HistoryAdapter adapter = currentAdapter();
        if (newFolderButton != null && adapter != null) {
            newFolderButton.setEnabled(!adapter.hasNoItems());
        }
    }

    private HistoryAdapter currentAdapter() {
        return adapter;
    }

    final void refreshAdapter() {
        HistoryAdapter adapter = currentAdapter();
        if (adapter != null)
            adapter.refresh();
    }

    /**
     * Returns -1 when the menu info is not an AdapterContextMenuInfo, and hasValidSelection treats
     * -1 as no selection.
     */
    private int getSelectedPosition(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (menuInfo instanceof AdapterView.AdapterContextMenuInfo) ? (AdapterView.AdapterContextMenuInfo) menuInfo
                : null;
        int position = (adapterMenuInfo != null ? adapterMenuInfo.position : -1);
        return position;
    }

    /**
     * Rejects -1 and a missing or empty adapter. It does not check the position against the item
     * count.
     */
    private boolean hasValidSelection(int position) {
        if (-1 == position) {
            return false;
        }

        HistoryAdapter adapter = currentAdapter();
        return (adapter instanceof HistoryAdapter && adapter != null && !adapter
                .hasNoItems());
    }

    /**
     * The URL travels as the result intent's action, not its data. new_window is added only on
     * request, history_cleared is always added, and then the activity finishes.
     */
    private void openUrl(String url, boolean newWindow) {
        Logger.info("history",
                "loadUrl url=" + url + ", newWindow=" + newWindow);
        Intent intent = new Intent().setAction(url);
        if (newWindow) {
            Bundle b = new Bundle();
            b.putBoolean("new_window", true);
            intent.putExtras(b);
        }
        putClearedFlag(intent);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Does nothing if the clipboard service is unavailable.
     */
    private void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setText(text);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        Logger.info("history", "onCreateContextMenu");
        int position = getSelectedPosition(menuInfo);
        if (!hasValidSelection(position)) {
            return;
        }

        HistoryAdapter adapter = currentAdapter();
        BookmarkData item = (null != adapter && -1 != position ? (BookmarkData) adapter
                .getItem(position) : null);
        if (item == null) {
            return;
        }

        activity.enablePaging();

        // URL rows get the full menu, with new-window hidden when disabled and edit relabelled for
        // bookmarked URLs. Kind 3 rows reuse the menu but hide seven items, leaving
        // open-in-browser, which onContextItemSelected turns into delete for those rows.
        if (2 == item.kind) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.history_context, menu);
            MenuItem menu_newwin = menu
                    .findItem(R.id.context_menu_open_new_window_id);
            menu_newwin.setVisible(!disableNewWindow);

            if (item.selected) {
                MenuItem menu_edit = menu
                        .findItem(R.id.context_menu_edit_history_item_id);
                // selected means the url is bookmarked, so the item opens the editor's remove
                // form (see onContextItemSelected) and is labelled that way.
                menu_edit.setTitle(R.string.remove_bookmark);
            }
        } else if (3 == item.kind) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.history_context, menu);
            MenuItem menu_newwin = menu
                    .findItem(R.id.context_menu_open_new_window_id);
            menu_newwin.setVisible(false);

            menu.findItem(
                    R.id.context_menu_copy_link_id).setVisible(false);
            menu.findItem(
                    R.id.context_menu_edit_history_item_id).setVisible(false);
            menu.findItem(R.id.context_menu_share)
                    .setVisible(false);
            menu.findItem(
                    R.id.context_menu_add_speeddial_id).setVisible(false);
            menu.findItem(
                    R.id.context_menu_set_homepage_id).setVisible(false);
            menu.findItem(
                    R.id.context_menu_share_link_id).setVisible(false);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void reloadHistory() {
        activity.disablePaging();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;

        // The row is looked up again from the menu info. If it is no longer available, the default
        // handling runs.
        int position = getSelectedPosition(item.getMenuInfo());
        if (!hasValidSelection(position)) {
            return super.onContextItemSelected(item);
        }

        HistoryAdapter adapter = currentAdapter();
        if (null == adapter) {
            return super.onContextItemSelected(item);
        }

        BookmarkData data = (BookmarkData) adapter.getItem(position);
        if (data == null) {
            return super.onContextItemSelected(item);
        }

        String url = null;
        String title = null;
        boolean selected = false;
        boolean isFolder = false;
        long timestamp = -1l;

        // Only kind 2 and kind 3 rows fill these locals. Other kinds reach the switch with null
        // url and title, timestamp -1 and isFolder false.
        if (3 == data.kind
                || 2 == data.kind) {
            title = data.title;
            url = data.url;
            timestamp = data.timestamp;
            isFolder = (data.kind == 3);
            selected = data.selected;
        }

        switch (item.getItemId()) {
        case R.id.context_menu_open_in_browser_id:
            if (!isFolder) {
                // For URL rows, runs ClearHistoryTask with the URL. For group rows, asks to delete
                // the group whose id is the row's timestamp.
                openLinkAsync(url);
            } else {
                showDeleteDialog((int) timestamp);
            }
            break;

        case R.id.context_menu_open_new_window_id: {
            if (!isFolder) {
                openUrl(url, true);
            }
            break;
        }

        case R.id.context_menu_copy_link_id:
            if (!isFolder) {
                copyToClipboard(url);
            }
            break;

        case R.id.context_menu_edit_history_item_id:
            if (!isFolder) {
                // Opens the editor in add form when the URL is not bookmarked (selected false
                // gives isNew true), otherwise in remove form.
                showEditDialog(title, url, !selected);
            }
            break;

        case R.id.context_menu_add_speeddial_id:
            if (!isFolder) {
                addBookmark(title, url);
            }
            break;

        case R.id.context_menu_set_homepage_id:
            if (!isFolder) {
                setHomepage(url);
            }
            break;

        case R.id.context_menu_share_link_id:
            if (!isFolder) {
                // The local shareUrl helper creates a home-screen shortcut, while the share item
                // below goes through BrowserDb.shareUrl.
                shareUrl(title, url);
            }
            break;

        case R.id.context_menu_share:
            if (!isFolder) {
                BrowserDb.shareUrl(activity, url, getText(R.string.share)
                        .toString());
            }
            break;

        default:
            ret = super.onContextItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * Claims back-key downs and starts tracking on the first, non-repeated one, so onKeyUpEvent
     * can tell a completed press from a cancelled one. All other keys return false.
     */
    public boolean onKeyDownEvent(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getRepeatCount() == 0) {
                event.startTracking();
            }
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    /**
     * Navigates up only for a tracked, uncancelled back press, yet returns true for every back-key
     * up.
     */
    public boolean onKeyUpEvent(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (event.isTracking() && !event.isCanceled()) {
                navigateUp();
            }
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        putClearedFlag(intent);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Resets historyCleared after copying it, so a cleared state is reported in just one result
     * intent. A null intent still resets the flag.
     */
    private void putClearedFlag(Intent intent) {
        if (intent != null) {
            intent.putExtra("history_cleared", historyCleared);
        }
        historyCleared = false;
    }

    /**
     * Builds the clear-history prompt with ChoiceDialogListener handling the buttons. The
     * PopupDialog is created once, and later calls only swap its params.
     */
    public void showClearDialog() {
        Resources resources = getResources();
        DialogParams params = new DialogParams();

        params.selectedIcon = resources.getDrawable(
                R.drawable.ic_dialog_menu_generic);

        params.title = resources.getString(R.string.new_folder);
        params.listMessage = resources.getString(R.string.action_bar_clear_history);
        params.message = resources.getString(R.string.clear);
        params.positiveButtonTextId = 1;
        params.neutralButtonText = resources.getString(R.string.cancel);
        params.neutralButtonTextId = 1;
        params.buttonClickListener = new ChoiceDialogListener(this);

        if (menuDialog == null) {
            menuDialog = new PopupDialog(activity, params);
        } else {
            menuDialog.setParams(params);
        }

        menuDialog.show();
    }

    /**
     * The callback is attached only when the editor is created, because later calls reuse the same
     * editor and just replace its title, URL and action.
     */
    public void showEditDialog(String title, String url, boolean isNew) {
        if (editDialog == null) {
            editDialog = new BookmarkPopupEditor(activity, title, url, isNew);
            editDialog.setCallback(dialogListener);
        } else {
            editDialog.setTitleUrlAndAction(title, url, isNew);
        }

        editDialog.showPopupDialog();
    }

    public boolean isEditDialogShowing() {
        return (editDialog != null ? editDialog.isShowing() : false);
    }

    private void dismissMenuDialog() {
        if (menuDialog != null && menuDialog.isShowing())
            menuDialog.dismiss();
    }

    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isShowing())
            editDialog.dismiss();
    }

    /**
     * Adds a speed dial entry from a history row. It returns on a null title or URL, shows a toast
     * when no slot is free, and otherwise takes the next order and starts the speed dial editor.
     */
    private void addBookmark(String title, String url) {
        if (title == null || url == null)
            return;

        // Check for the number of free slots available
        if (!BrowserDb.canAddSpeedial(activity.getContentResolver())) {
            BrowserUtils.showToast(activity, R.string.speeddial_operation_failed_full);
            return;
        }

        int order = BrowserDb.getNextSpeedialOrder(activity, BrowserDb.noId);

        BrowserDb.startEditSpeedial(activity, 0,
                order, BrowserDb.noId, -1L, url, title);
    }

    /**
     * Opens PreferencesActivity with key homepage and the URL as extras; empty URLs are ignored.
     */
    private void setHomepage(String url) {
        if(!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, PreferencesActivity.class);
            intent.putExtra("key","homepage");
            intent.putExtra("url",url);
            startActivity(intent);
        }
    }

    private void shareUrl(String title, String url) {
        BrowserUtils.addHomeShortcut(activity, url, title, null, null);
    }

    /**
     * An itemID of 0 uses the clear-history message and any other id uses a per-item message. The
     * dialog is shown through the host's handleItemTouch, and IndexedDialogListener keeps the id
     * for the button handler.
     */
    private void showDeleteDialog(int itemID) {
        Resources resources = getResources();
        DialogParams params = new DialogParams();

        params.selectedIcon = resources.getDrawable(
                R.drawable.ic_dialog_menu_generic);
        params.title = resources.getString(R.string.remove_item);
        if(itemID == 0) {
            params.listMessage = resources.getString(R.string.action_bar_clear_history);
        }else {
            params.listMessage = resources.getString(R.string.user_agent_history_dialog_msg);
        }
        params.positiveButtonTextId = 1;
        params.message = resources.getString(R.string.clear);
        params.neutralButtonTextId = 1;
        params.neutralButtonText = resources.getString(R.string.cancel);
        params.buttonClickListener = new IndexedDialogListener(this, itemID);

        activity.handleItemTouch(null, params);
    }

    /**
     * Runs on the thread pool executor, so several tasks can overlap. A failure to start, such as
     * the executor rejecting the task, is only printed.
     */
    private void openLinkAsync(final String url) {
        if (TextUtils.isEmpty(url))
            return;
        
        try {
            new ClearHistoryTask(this, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as openLinkAsync, but with ClearHistoryByDateTask and the group id.
     */
    final void deleteItemAsync(int id) {
        try {
            new ClearHistoryByDateTask(this, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while views exist, the adapter is in a nonzero mode and it has no items.
     */
    final boolean canEditSelection() {
        return (animator != null
                && adapter != null
                && adapter != null
                && adapter.getMode() != 0 && adapter.hasNoItems());
    }
    
    @Override
    public boolean onLongClick(View v) {
        boolean ret = true;
        // Consumes long presses only on the two header buttons; any other view returns false.
        if(v == newBookmarkButton) {
            showToast(R.string.new_bookmark);
        }else if(v == newFolderButton){
            showToast(R.string.new_folder);
        }else {
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * One Toast on the application context is reused, so repeated long presses update its text
     * instead of queuing new toasts.
     */
    private void showToast(int rId) {
        if(toast == null) {
            toast = Toast.makeText(activity.getApplicationContext(), rId, Toast.LENGTH_LONG);
        }else {
            toast.setText(rId);
        }
        
        toast.show();
    }
    
    public void setAd(NativeAd ad) {
        // Ignored while no adapter exists, for example before onCreateView or after onDestroyView.
        if(adapter != null) {
            adapter.setNativeAd(ad);
        }
    }

}
