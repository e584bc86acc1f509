/*
 * Shows a single list over the owner's title_bar_body and picks its adapter by mode: 2 lists
 * bookmarks from the folder saved in BrowserSettings, 3 lists history, and 4 lists recent items
 * starting at BrowserDb.noId. Every query and navigation method branches on the adapter's runtime
 * type. Each one returns false, null or does nothing when no list is open. dismiss detaches the
 * view and releases whatever cursor or load the adapter holds.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.bookmark.BookmarkData;
import com.sollato.tablet.bookmark.BookmarkFolderRef;
import com.sollato.tablet.bookmark.HistoryAdapter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.theme.BoatTheme;

public class ListWindow {
	private FloatingHost owner;
	private ListView listView;
	/**
	 * Set and cleared together with listView, so it is null whenever no list is open.
	 */
	private BaseAdapter adapter;

	public ListWindow(FloatingHost owner) {
		this.owner = owner;
	}

	/**
	 * Returns early while a list is already open, keeping the first mode and listener.
	 */
	public void show(int mode, AdapterView.OnItemClickListener itemListener) {
		if (listView != null) {
			return;
		}
		
		Context context = owner.getContext();
		listView = new ListView(context);
		listView.setScrollbarFadingEnabled(true);

		// Any other mode leaves adapter null, so an empty list appears and every query method
		// returns its default.
		switch(mode) {
			case 2: {
					BookmarkAdapter adapter2 = new BookmarkAdapter(context);
					adapter2.applyTheme((BoatTheme)null);
					BrowserSettings settings = BrowserSettings.getInstance();
					adapter2.openFolder(settings.getCurrentFolderId(), settings.getCurrentFolderType());
					adapter = adapter2;
				}
				break;
				
			case 3: {
					HistoryAdapter adapter2 = new HistoryAdapter(context, null, 0);
					adapter2.applyTheme((BoatTheme)null);
					adapter = adapter2;
				}
				break;

			case 4:
				// BrowserDb.noId is also the id that isAtRoot treats as the top level and that
				// resetToRoot returns to.
				adapter = new RecentAdapter(context, BrowserDb.noId);
				break;
		}
		
		Resources res = owner.getContext().getResources();
		listView.setBackgroundDrawable(res.getDrawable(R.drawable.panel_bg));
		listView.setDivider(res.getDrawable(R.drawable.shadow_divider));
		listView.setCacheColorHint(res.getColor(R.color.transparent));
		listView.setSelector(res.getDrawable(R.drawable.panel_selection));
		listView.setOnItemClickListener(itemListener);
		listView.setAdapter(adapter);
		
		FrameLayout parent = (FrameLayout)owner.findViewById(R.id.title_bar_body);
		parent.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * The list is detached from its listener and adapter before the adapter releases its cursor or
	 * load, so the view no longer reads from the adapter afterwards.
	 */
	public void dismiss() {
		if (listView != null) {
			ViewGroup parent = (ViewGroup)listView.getParent();
			if (parent != null) {
				parent.removeView(listView);
			}
			
			listView.setOnItemClickListener(null);
			listView.setAdapter(null);
			listView = null;
			
			if (adapter instanceof BookmarkAdapter) {
				((BookmarkAdapter)adapter).closeCursor();
			} else if (adapter instanceof HistoryAdapter) {
				HistoryAdapter adapter2 = (HistoryAdapter)adapter;
				adapter2.closeCursor();
				// History also stops any load still in progress, in addition to closing its
				// cursor.
				adapter2.cancelLoad();
			} else if (adapter instanceof RecentAdapter) {
				((RecentAdapter)adapter).release();
			}
			adapter = null;
		}
	}

	/**
	 * True when the shown list has no items; false when there is no adapter.
	 */
	public boolean isEmpty() {
		boolean ret = false;
		if (adapter != null) {
			if (adapter instanceof BookmarkAdapter) {
				ret = ((BookmarkAdapter)adapter).isFolderEmpty();
			} else if (adapter instanceof HistoryAdapter) {
				ret = ((HistoryAdapter)adapter).hasNoItems();
			} else if (adapter instanceof RecentAdapter) {
				ret = ((RecentAdapter)adapter).hasNoItems();
			}
		}
		return ret;
	}
	
	/**
	 * For bookmarks, having no parent folder means root. With a parent, root holds only when no
	 * sync account is set up and the parent is id 0, type 0. History is at root in mode 0, and
	 * recent items when the parent id is BrowserDb.noId.
	 */
	public boolean isAtRoot() {
		boolean res = false;
		if (adapter != null) {
			if (adapter instanceof BookmarkAdapter) {
				BookmarkFolderRef node = ((BookmarkAdapter) adapter).getParentFolder();
				res = (null == node) ? true : SyncPreferences.getInstance().isAccountMissing() && 0L == node.id && 0 == node.type;
			} else if (adapter instanceof HistoryAdapter) {
				res = ((HistoryAdapter)adapter).getMode() == 0;
			} else if (adapter instanceof RecentAdapter) {
				RecentAdapter recentAdapter = (RecentAdapter) adapter;
				res = BrowserDb.noId == recentAdapter.getParentId();
			}
		}
		return res;
	}
	
	/**
	 * A history entry counts as a folder when its kind is 3, and a null item gives false.
	 */
	public boolean isFolder(int position) {
		boolean res = false;
		if (adapter != null) {
			if (adapter instanceof BookmarkAdapter) {
				res = ((BookmarkAdapter)adapter).isFolderAt(position);
			} else if (adapter instanceof HistoryAdapter) {
				BookmarkData data = (BookmarkData) ((HistoryAdapter)adapter).getItem(position);
				if (null != data) {
					res = (data.kind == 3);
				}
			} else if (adapter instanceof RecentAdapter) {
				RecentAdapter recentAdapter = (RecentAdapter)adapter;
				res = recentAdapter.isGroupAt(position);
			}
		}
		return res;
	}
	
	/**
	 * Returns null when no list is open or the history item is null.
	 */
	public String getUrl(int position) {
		String res = null;
		if (adapter != null) {
			if (adapter instanceof BookmarkAdapter) {
				res = ((BookmarkAdapter)adapter).getUrlAt(position);
			} else if (adapter instanceof HistoryAdapter) {
				BookmarkData data = (BookmarkData) ((HistoryAdapter)adapter).getItem(position);
				if (null != data) {
					res = data.url;
				}
			} else if (adapter instanceof RecentAdapter) {
				RecentAdapter recentAdapter = (RecentAdapter)adapter;
				res = recentAdapter.getUrlAt(position);
			}
		}
		return res;
	}
	
	/**
	 * History and recent lists ignore taps while loading; bookmarks act at once.
	 */
	public void openFolder(int position) {
		if (adapter == null) {
			return;
		}
		
		if (adapter instanceof BookmarkAdapter) {
			applyBookmarkAction((BookmarkAdapter)adapter, position);
		} else if (adapter instanceof HistoryAdapter) {
			HistoryAdapter adapter2 = (HistoryAdapter)adapter;
			if (!adapter2.isLoading()) {
				applyHistoryAction(adapter2, position);
			}
		} else if (adapter instanceof RecentAdapter) {
			RecentAdapter recentAdapter = (RecentAdapter) adapter;
			if (!recentAdapter.isLoading()) {
				applyRecentAction(recentAdapter, position);
			}
		}
	}

	/**
	 * In folder type 0 only positions 0 and 1 act. Position 0 opens (0, 1); position 1 opens (0,
	 * 2) only when the product is owned and a sync account is configured. Any other folder type
	 * opens the tapped folder id in the same type.
	 */
	private void applyBookmarkAction(BookmarkAdapter adapter2, int position) {
		if (0 == adapter2.getCurrentFolderType()) {
			if (position == 0) {
				adapter2.openFolder(0L, 1);
			} else if (1 == position) {
				// only when a sync account is configured
				Boolean isLocalBookmarks = !SyncPreferences.getInstance().isAccountMissing();
				if (Browser.isProductOwned(Browser.floatingTabProduct) && isLocalBookmarks) {
					adapter2.openFolder(0L, 2);
				}
			}
		} else {
			adapter2.openFolder(adapter2.getFolderIdAt(position), adapter2.getCurrentFolderType());
		}
	}

	private void applyHistoryAction(HistoryAdapter adapter2, int position) {
		BookmarkData data = (BookmarkData) adapter2.getItem(position);
		// Drilling into history sets the tapped item's timestamp, cast to int, as the new mode.
		// resetToRoot goes back to mode 0, which isAtRoot treats as root.
		adapter2.setMode((int) data.timestamp);
	}
	
	private void applyRecentAction(RecentAdapter adapter2, int position) {
		// The tapped recent item's id becomes the parent, so the list then shows that group's
		// children.
		adapter2.setParentId(adapter2.getItemId(position));
	}
	
	/**
	 * Each adapter returns to its top: bookmarks reopen the parent folder, history returns to mode
	 * 0, and recent items return to BrowserDb.noId. History and recent are skipped while loading.
	 */
	public void resetToRoot() {
		if (adapter == null) {
			return;
		}
		
		if (adapter instanceof BookmarkAdapter) {
			reloadFolder((BookmarkAdapter)adapter);
		} else if (adapter instanceof HistoryAdapter) {
			HistoryAdapter adapter2 = (HistoryAdapter)adapter;
			if (!adapter2.isLoading()) {
				clearHistoryFilter(adapter2);
			}
		} else if (adapter instanceof RecentAdapter) {
			RecentAdapter recentAdapter = (RecentAdapter) adapter;
			if (!recentAdapter.isLoading()) {
				setRecentFilter(recentAdapter);
			}
		}
	}
	
	private void reloadFolder(BookmarkAdapter adapter2) {
		BookmarkFolderRef node = adapter2.getParentFolder();
		// With no parent folder, the bookmarks are already at root, so nothing is reopened.
		if (null != node) {
			adapter2.openFolder(node.id, node.type);
		}
	}
	
	private void clearHistoryFilter(HistoryAdapter adapter2) {
		adapter2.setMode(0);
	}
	
	private void setRecentFilter(RecentAdapter recentAdapter) {
		recentAdapter.setParentId((long) BrowserDb.noId);
	}
}
