package com.sollato.tablet.draggable;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.theme.BoatTheme;

import java.util.ArrayList;

/**
 * The speed dial items of one level, the top-level grid or one folder, and the tiles that show
 * them. Rows come from a cursor over BrowserDb.speedialColumns and are held as TabState:
 * its title holds the row's url and its url the row's title (the name shown, for a folder the
 * folder name); its position is the parent folder id (-1 at the top level), its snapshot id the
 * visits column (a folder's child count) and its load status is_folder. A top-level adapter built
 * with the add item ends with the add tile, an item with session id BrowserDb.noId.
 */
public class SpeedialAdapter {

    /** MainController's request code for the speed dial editor. */
    private static final int REQUEST_SPEED_DIAL_EDIT = 7;

    private final BrowserActivity activity;
    private final boolean withAddItem;
    private long folderId = BrowserDb.noId;
    private boolean deleteMode;
    private BoatTheme theme;

    private ArrayList<TabState> items = new ArrayList<TabState>();
    /** Parallel to items; a null entry is inflated on the next getViewAt. */
    private ArrayList<SpeedialItemView> views = new ArrayList<SpeedialItemView>();

    public SpeedialAdapter(BrowserActivity activity, boolean withAddItem) {
        this.activity = activity;
        this.withAddItem = withAddItem;
    }

    /**
     * Reads every row of the folder given. close is true for a cursor nobody else keeps.
     */
    public void loadItems(Cursor cursor, boolean close, long folderId) {
        this.folderId = folderId;
        loadCursor(cursor, close);
    }

    /**
     * Replaces the items with the cursor's rows. A tile whose item keeps its session id and
     * position is kept and rebound, so the grid can tell unchanged tiles by identity; a tile that
     * moved is made anew, as the grid may still hold the old one elsewhere.
     */
    public void loadCursor(Cursor cursor, boolean close) {
        ArrayList<TabState> loaded = new ArrayList<TabState>();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                loaded.add(readItem(cursor));
            } while (cursor.moveToNext());
        }
        if (close && cursor != null) {
            cursor.close();
        }
        // Folders never get the add tile; the top level gets it while there is room.
        if (withAddItem && folderId == BrowserDb.noId && BrowserDb.isWithinSpeedialLimit(loaded.size())) {
            loaded.add(new TabState(activity));
        }

        ArrayList<SpeedialItemView> kept = new ArrayList<SpeedialItemView>();
        for (TabState item : loaded) {
            int old = indexOf(item);
            SpeedialItemView view = old == kept.size() ? views.get(old) : null;
            if (view != null) {
                bind(view, item);
            }
            kept.add(view);
        }
        items = loaded;
        views = kept;
    }

    private TabState readItem(Cursor c) {
        TabState item = new TabState(activity);
        item.setSessionId(c.getLong(0));
        item.setUrl(c.getString(1));
        item.setTitle(c.getString(2));
        item.setSnapshotId(c.getInt(4));
        item.setType(c.getInt(5));
        item.setTimestamp(c.getLong(6));
        item.setThumbnail(c.getBlob(7));
        item.setPosition(c.getInt(8));
        item.setLoadStatus(c.getInt(9));
        return item;
    }

    public int getCount() {
        return items.size();
    }

    public SpeedialItemView getViewAt(int position, View convertView, ViewGroup parent) {
        SpeedialItemView view = views.get(position);
        if (view == null) {
            view = (SpeedialItemView) LayoutInflater.from(activity).inflate(R.layout.speedial_item, parent, false);
            bind(view, items.get(position));
            views.set(position, view);
        }
        return view;
    }

    private void bind(SpeedialItemView view, TabState item) {
        view.setSpeedialItem(item);
        if (!view.isAddItem()) {
            view.setDeleteIcon(deleteMode);
        }
        if (theme != null) {
            view.setTitleColor(theme.getColor(R.color.theme_text_color));
        }
    }

    /**
     * Position of the item with the same session id, or -1.
     */
    private int indexOf(TabState item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSessionId() == item.getSessionId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the item as the last one of this level, before the add tile, and returns its new
     * tile. The caller puts the tile on the grid.
     */
    public SpeedialItemView addItem(TabState item, boolean isFolder) {
        // A new folder only has a name, which then serves as its url too.
        String url = item.getTitle() == null ? item.getUrl() : item.getTitle();
        long id = BrowserDb.addSpeedial(activity, url, item.getUrl(),
                BrowserDb.getNextSpeedialOrder(activity, folderId), folderId, isFolder,
                item.getThumbnail(), item.getType(), item.getSnapshotId(), item.getTimestamp(), false);
        item.setSessionId(id);
        item.setPosition((int) folderId);
        item.setLoadStatus(isFolder ? 1 : 0);

        int index = items.size();
        if (index > 0 && items.get(index - 1).getSessionId() == BrowserDb.noId) {
            index--;
        }
        items.add(index, item);
        views.add(index, null);
        return getViewAt(index, null, null);
    }

    /**
     * Drops the item from this adapter; deleteRow also deletes its row.
     */
    public void removeItem(TabState item, boolean deleteRow) {
        int index = indexOf(item);
        if (index != -1) {
            items.remove(index);
            views.remove(index);
        }
        if (deleteRow) {
            BrowserDb.deleteSpeedial(activity, item.getSessionId(), item.getPosition());
        }
    }

    /**
     * Deletes the item and its row. moved is true when the item lives on elsewhere; otherwise a
     * deleted folder takes its items with it.
     */
    public void deleteItem(TabState item, boolean moved) {
        removeItem(item, true);
        if (item.isLoaded() && !moved) {
            BrowserDb.deleteSpeedialsInFolder(activity, item.getSessionId());
        }
    }

    /**
     * Opens the speed dial editor on the item; the editor saves it.
     */
    public void persistItem(TabState item) {
        BrowserDb.startEditSpeedial(activity, REQUEST_SPEED_DIAL_EDIT, indexOf(item),
                item.getSessionId(), folderId, item.getTitle(), item.getUrl());
    }

    /**
     * Moves an item as the grid did and stores every item's place as its order, since deletions
     * leave gaps in the stored orders that a move must not fall into.
     */
    public void moveItem(int from, int to) {
        if (from < 0 || from >= items.size()) {
            return;
        }
        TabState item = items.remove(from);
        SpeedialItemView view = views.remove(from);
        to = Math.min(Math.max(to, 0), items.size());
        items.add(to, item);
        views.add(to, view);
        for (int i = 0; i < items.size(); i++) {
            long id = items.get(i).getSessionId();
            if (id != BrowserDb.noId) {
                BrowserDb.updateSpeedialOrder(activity, id, i);
            }
        }
    }

    /**
     * Shows or hides the delete icon on every tile but the add tile.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        for (SpeedialItemView view : views) {
            if (view != null && !view.isAddItem()) {
                view.setDeleteIcon(deleteMode);
            }
        }
    }

    /**
     * Takes effect on the tiles with the next notifyDataSetChanged.
     */
    public void applyTheme(BoatTheme theme) {
        this.theme = theme;
    }

    /**
     * Binds every existing tile to its item again.
     */
    public void notifyDataSetChanged() {
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) != null) {
                bind(views.get(i), items.get(i));
            }
        }
    }
}
