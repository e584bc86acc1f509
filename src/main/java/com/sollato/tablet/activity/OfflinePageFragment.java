/*
 * Shows the saved offline pages as a list in the combo screen, with a separate top bar of close
 * and menu buttons that the host fetches through getRootView. Tapping a row returns that page to
 * the caller as an activity result and finishes the host. The context menu deletes one page
 * through DeleteOfflinePageTask, and the menu button opens a dialog whose choice 0 clears every
 * page through ClearOfflinePagesTask. Both tasks use comboActivity and adapter directly and reload
 * the adapter when done.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.OfflineBookmark;
import com.sollato.tablet.bookmark.OfflineBookmarkAdapter;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

public class OfflinePageFragment extends Fragment {
	/**
	 * Host activity, cast in onCreate. It is package-visible because the tasks and listeners use
	 * it to run deletes and show progress.
	 */
	ComboActivity comboActivity;
	
	/**
	 * Top bar view, inflated without a parent and kept apart from the list layout.
	 */
	protected View rootView;
	protected TextView closeButton;
	protected TextView menuButton;

	private ListView listView;
    private TextView emptyView;

	/**
	 * Package-visible so the delete tasks can reload it; it is closed and dropped in
	 * onDestroyView.
	 */
	OfflineBookmarkAdapter adapter;

    /**
     * Built on first use and reused afterwards with fresh params.
     */
    private PopupDialog optionsDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.error("offline_page", "--- BrowserOfflinePage onCreate---");

		comboActivity = (ComboActivity) getActivity();
	}

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.offline_page, container, false);

		// The bar must exist before applyTheme and the click listeners below touch its buttons.
		initViews();

        listView = (ListView) v.findViewById(R.id.offline_pages);
        emptyView = (TextView) v.findViewById(R.id.empty);

        // An adapter that still exists is reloaded instead of rebuilt.
        if (adapter == null) {
        	adapter = new OfflineBookmarkAdapter(comboActivity, this);
        } else {
        	adapter.reload();
        }
        listView.setAdapter(adapter);

        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(new OfflinePageItemClickListener(this));
        
        if (adapter.getCount() == 0) {
        	listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
        	listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        ThemeManager themeManager = ThemeManager.getInstance();
        applyTheme(themeManager.getCurrentTheme());

        // Also enables the menu button only when the list has pages.
        updateEmptyState();

        closeButton.setOnClickListener(new OfflinePageBackClickListener(this));
        menuButton.setOnClickListener(new OfflinePageMenuClickListener(this));

		// Registered once the bar exists, since the host may show it right away.
		comboActivity.setPageThree(getTag());
		return v;
	}

	@Override
    public void onDestroyView() {
        // Detached first, so the list no longer holds the adapter when its cursor is closed below.
        if (listView != null) {
        	listView.setAdapter(null);
            listView = null;
        }
        
        if (adapter != null) {
        	adapter.closeCursor();
            adapter = null;
        }

        rootView = null;
        
        super.onDestroyView();
    }

	/**
	 * Sets the bar icons and labels from the theme, and styles the list only while it exists. The
	 * buttons are used without a check, so initViews must have run first.
	 */
	public void applyTheme(BoatTheme theme) {
		closeButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(R.drawable.combo_close_selector), null, null);
		closeButton.setText(R.string.menu_close);
		menuButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(R.drawable.combo_menu_selector), null, null);
		menuButton.setText(R.string.offline_page);

		if (listView != null) {
			listView.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_drawer_background));

        	listView.setDivider(theme.getDrawable(R.drawable.tab_drawer_divider));
        	listView.setSelector(theme.getDrawable(R.drawable.tab_drawer_selector));
        	// A failure here is only printed, and the rest of the styling stays in place.
        	try {
            	listView.setCacheColorHint(theme.getColor(R.color.tab_drawer_divider_color));
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(comboActivity);
        rootView = inflater.inflate(R.layout.combo_top_bar, null);

        closeButton = (TextView) rootView.findViewById(R.id.ct_close);
        menuButton = (TextView) rootView.findViewById(R.id.ct_menu);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Reads the page from the tapped row's tag, not from the position. A row without a tag or a
     * URL, or a cleared adapter, does nothing.
     */
    final void onOfflineItemClicked(AdapterView<?> parent, View view, int position, long id) {
    	if (adapter != null) {
    		OfflineBookmark bm = (OfflineBookmark) view.getTag();
    		Logger.error("offline_page", "onOfflineItemClicked url ==== " + ((bm == null) ? "" : bm.url));
    		if (bm != null && !TextUtils.isEmpty(bm.url)) {
        		openOfflineTab(bm);	
        	}
    	}
    }

	/**
	 * Finishes the whole host activity, not just this fragment.
	 */
	public void close() {
		comboActivity.finish();
	}

	public void showMenu() {
		showOptionsDialog();
	}

	/**
	 * Disables the menu button for an empty list and switches between the list and the empty text.
	 * A null adapter counts as non-empty and keeps the list shown.
	 */
	public void updateEmptyState() {
        final OfflineBookmarkAdapter adapter = getAdapter();
        if (menuButton != null && adapter != null) {
            menuButton.setEnabled(!adapter.isListEmpty());
        }
        if (listView != null) {
        	if (adapter == null || adapter.getCount() != 0) {
        		listView.setVisibility(View.VISIBLE);
        		emptyView.setVisibility(View.GONE);
        	} else {
        		listView.setVisibility(View.GONE);
        		emptyView.setVisibility(View.VISIBLE);
        	}   
        }
    }

    private OfflineBookmarkAdapter getAdapter() {
    	return adapter;
    }

    /**
     * The whole OfflineBookmark goes under the snapshot_id extra with RESULT_OK, so putExtra
     * requires it to be Parcelable or Serializable.
     */
    private void openOfflineTab(OfflineBookmark bm) {
    	Logger.info("offline_page", "openOfflineTab offlineId =" + bm.rowId);
    	Intent i = new Intent();
        i.putExtra("snapshot_id", bm);

        comboActivity.setResult(Activity.RESULT_OK, i);
        comboActivity.finish();
    }

    /**
     * Builds the params on every call; the listener's choice 0 starts the clear-all task.
     */
    public void showOptionsDialog() {
    	Resources res = getResources();
    	
        DialogParams params = new DialogParams();
        params.selectedIcon = res.getDrawable(R.drawable.tab_dialog_selected);
        params.title = res.getString(R.string.offline_page);
        params.listMessage = res.getString(R.string.ask_clear_history);
        params.message = res.getString(R.string.cmd_clear_all_tabs);
        params.positiveButtonTextId = 1;
        params.neutralButtonText = res.getString(R.string.cancel);
        params.neutralButtonTextId = 1;
        params.buttonClickListener = new OfflinePageDeleteDialogListener(this);

        if (optionsDialog == null) {
            optionsDialog = new PopupDialog(comboActivity, params);
        } else {
            optionsDialog.setParams(params);
        }

        optionsDialog.show();
    }

    /**
     * Offers the menu only while an adapter exists, and calls enablePaging on the host before
     * inflating it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
    	if (adapter != null) {
    		comboActivity.enablePaging();
    		MenuInflater inflater = comboActivity.getMenuInflater();
        	inflater.inflate(R.menu.context_height_menu, menu);

        	super.onCreateContextMenu(menu, v, info);
    	}
    }

    /**
     * Turns paging off on the host, the counterpart of the enablePaging call in
     * onCreateContextMenu.
     */
    public void onClearAllRequested() {
        comboActivity.disablePaging();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// A value of -1 means the menu did not come from an adapter row, so the item is left to
    	// the superclass.
    	int position = getPosition(item.getMenuInfo());
        if (-1 == position) {
        	return super.onContextItemSelected(item);
        }
        final OfflineBookmark bm = (OfflineBookmark) adapter.getItem(position);
        switch (item.getItemId()) {
            case R.id.ctx_height_delete_menu_id:
            	// The row id is boxed for the task, which unboxes it on its worker thread.
            	startDeleteTask(Long.valueOf(bm.rowId));
            	break;

            default:
                break;
        }
        // Returns the superclass result even after handling the delete.
        return super.onContextItemSelected(item);
    }

    /**
     * Gives the row position from AdapterContextMenuInfo, or -1 for null or any other kind of menu
     * info.
     */
    private int getPosition(ContextMenu.ContextMenuInfo menuInfo) {
    	int ret = -1;
        AdapterView.AdapterContextMenuInfo adapterInfo =
                (menuInfo instanceof AdapterView.AdapterContextMenuInfo) ?
                (AdapterView.AdapterContextMenuInfo) menuInfo : null;
        if (adapterInfo != null) {
            return adapterInfo.position;
        }

        return ret;
    }

    /**
     * Create a task to delete all offline pages.
     */
    final void startClearAllTask() {
    	ClearOfflinePagesTask clearTask = new ClearOfflinePagesTask(this);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Create a task to delete one offline page.
     */
    private void startDeleteTask(Long offlineId) {
    	DeleteOfflinePageTask delTask = new DeleteOfflinePageTask(this, offlineId);
        // Runs on the thread pool, like the clear-all task.
        delTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
