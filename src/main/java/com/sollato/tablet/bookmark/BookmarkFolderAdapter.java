/*
 * Shows bookmark folders as an indented, flattened tree for a list view and tracks which folder is
 * selected. Each folder is identified by its id and type together. Type 1 rows come from the local
 * bookmark store and type 2 rows from BookmarkContract. Setting a folder starts a FolderLoadTask,
 * which reads this adapter's context, exclusion fields and title map, then replaces items and
 * notifies observers. applyTheme fills in the colours, drawables and indent width that bindView
 * uses; until it runs, indentWidth is 0 and rows get no indent.
 */
package com.sollato.tablet.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.firefoxsync.BookmarkContract;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.util.ArrayList;
import java.util.Map;

public class BookmarkFolderAdapter extends BaseAdapter {

    /**
     * Flattened depth-first folder list. It is empty until FolderLoadTask delivers, and each
     * delivered list replaces it whole.
     */
    ArrayList<FolderEntry> items = new ArrayList<FolderEntry>();
    Context context;
    /**
     * Maps a type-2 folder guid to the title shown for it. FolderLoadTask reads this map, so it
     * must be set before the first load starts.
     */
    Map<String, String> firefoxTitles;
    private LayoutInflater inflater;
    /**
     * The (id, type) pair that the load leaves out, together with its whole subtree. It is
     * package-private because FolderLoadTask reads it, and the short constructor passes -1 for
     * both.
     */
    long excludedId;
    int excludedType;
    /**
     * Id and type together name the selected folder, because each tree's header row uses id 0.
     */
    private long selectedId;
    private int selectedType;
    private Drawable selectedIndicator;
    private Drawable unselectedIndicator;
    private Drawable firefoxRootIcon;
    private Drawable firefoxSyncIcon;
    private FolderLoadTask loadTask;
    private int textColor;
    /**
     * Left padding in pixels for each depth level. It stays 0 until applyTheme runs.
     */
    private int indentWidth;
    /**
     * Display width in pixels, used to cap the indent. It stays 0 when the context is not an
     * Activity, and 0 turns the cap off.
     */
    private int maxIndent;
    private boolean useDefaultTheme;

    private final int MAX_DEPTH = 100;

    public BookmarkFolderAdapter(Context context, long selectedId, int selectedType, long excludedId,
            int excludedType, boolean useDefaultTheme) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firefoxTitles = BookmarkContract.getRootTitles(this.context);

        // Starts the background load. firefoxTitles is assigned before this call because the task
        // reads it.
        setFolder(selectedId, selectedType, excludedId, excludedType);
        this.useDefaultTheme = useDefaultTheme;
    }

    public BookmarkFolderAdapter(Context context, long selectedId, int selectedType) {
        this(context, selectedId, selectedType, -1, -1, true);
    }

    /**
     * Keeps the current exclusion and loads again with the new selection.
     */
    public void reload(long selectedId, int selectedType) {
        setFolder(selectedId, selectedType, excludedId, excludedType);
    }

    public void setFolder(long selectedId, int selectedType, long excludedId, int excludedType) {
        this.selectedId = selectedId;
        this.selectedType = selectedType;
        this.excludedId = excludedId;
        this.excludedType = excludedType;
        loadFolders();
    }

    public void applyTheme(BoatTheme theme) {
        if (useDefaultTheme) {
            Resources res = context.getResources();
            // Both branches use the same ids, so each fills the same five fields, either from app
            // resources or from the theme.
            textColor = res.getColor(2131361836);
            selectedIndicator = res.getDrawable(2130838286);
            unselectedIndicator = res.getDrawable(2130838285);
            firefoxRootIcon = res.getDrawable(2130837786);
            firefoxSyncIcon = res.getDrawable(2130837785);
        } else {
            textColor = theme.getColor(2131361836);
            selectedIndicator = theme.getDrawable(2130838286);
            unselectedIndicator = theme.getDrawable(2130838285);
            firefoxRootIcon = theme.getDrawable(2130837786);
            firefoxSyncIcon = theme.getDrawable(2130837785);
        }
        // The indent width always comes from app resources, whatever the theme, and the
        // display-width cap is refreshed here as well.
        Resources res = context.getResources();
        indentWidth = res.getDimensionPixelOffset(2131427384);
        updateMaxIndent();
    }

    /**
     * A row that fails isSelectable only logs a warning and keeps the old selection. An
     * out-of-range position throws from ArrayList.get.
     */
    public void selectPosition(int position) {
        FolderEntry entry = (FolderEntry) items.get(position);
        if (!isSelectable(position)) {
            Logger.warn("folderadapter", "cannot select firefox root");
        } else {
            selectFolder(entry.id, entry.type);
        }
    }

    public boolean isSelectable(int position) {
        FolderEntry entry = (FolderEntry) items.get(position);
        return !isFirefoxRoot(entry.id, entry.type);
    }

    /**
     * Only the highlighted row changes; nothing is reloaded. If no loaded row matches the pair, no
     * row shows the selected indicator.
     */
    public void selectFolder(long folderId, int folderType) {
        if (isFirefoxRoot(folderId, folderType)) {
            Logger.warn("folderadapter", "cannot select firefox root");
        } else {
            selectedId = folderId;
            selectedType = folderType;
            notifyDataSetChanged();
        }
    }

    // the root entry of the Firefox (type 2) folders cannot be selected
    private boolean isFirefoxRoot(long id, int type) {
        return (0 == id && 2 == type);
    }

    public long getSelectedId() {
        return selectedId;
    }

    public int getSelectedType() {
        return selectedType;
    }

    private void loadFolders() {
        // Only one load runs at a time. A call made while the previous task runs starts nothing,
        // and that task's list is what gets shown. From API 11 on, the thread pool executor keeps
        // this task from waiting behind others queued on the default serial executor.
        if (!BrowserUtils.isTaskRunning(loadTask)) {
            loadTask = new FolderLoadTask(this);
            if (BrowserUtils.isSdkAtLeast11()) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the folder id alone, so a local folder and a type-2 folder can share an item id. Use
     * the type as well to tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        FolderEntry entry = (FolderEntry) getItem(position);
        return entry.id;
    }

    public String getTitle(int position) {
        FolderEntry entry = (FolderEntry) getItem(position);
        return entry.title;
    }

    public int getDepth(int position) {
        FolderEntry entry = (FolderEntry) getItem(position);
        return entry.depth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused convertView is rebound, so bindView sets its padding, text and colour each
            // time.
            convertView = inflater.inflate(2130903111, parent, false);
        }

        bindView(position, convertView);

        return convertView;
    }

    private void bindView(int position, View itemView) {
        TextView text = (TextView) itemView.findViewById(R.id.list_item_t_title);
        // Example: depth 3 with indentWidth 40 gives 120. With a display width of 150, the cap is
        // 150*2/3 = 100, so the padding is 100.
        int indent = getDepth(position) * indentWidth;
        if (maxIndent != 0) {
            indent = Math.min(indent, maxIndent * 2 / 3);
        }
        text.setPadding(indent, 0, 0, 0);

        text.setText(getTitle(position));
        text.setTextColor(textColor);

        FolderEntry entry = (FolderEntry) getItem(position);
        // A row is marked selected only when both its id and its type match the selected pair.
        Drawable indicator = (selectedId == entry.id && selectedType == entry.type)
                ? selectedIndicator : unselectedIndicator;
        Drawable right = null;
        // Type 1 rows always show an indicator. Type 2 rows show none for the header at id 0,
        // since isFirefoxRoot rows cannot be selected. Other types leave the drawables untouched.
        switch (entry.type) {
        case 1:
            text.setCompoundDrawablesWithIntrinsicBounds(firefoxRootIcon, null, indicator, null);
            break;
        case 2:
            right = isFirefoxRoot(entry.id, entry.type) ? null : indicator;
            text.setCompoundDrawablesWithIntrinsicBounds(firefoxSyncIcon, null, right, null);
            break;
        default:
            break;
        }
    }

    /**
     * Only an Activity context gives access to the display. Otherwise maxIndent keeps its earlier
     * value, which is 0 if it was never set.
     */
    private void updateMaxIndent() {
        if (context instanceof Activity) {
            maxIndent = Browser.displayWidth(((Activity) context).getWindowManager()
                    .getDefaultDisplay());
        }
    }

    /**
     * Recomputes the indent cap from the current display width and rebinds the visible rows.
     */
    public void refresh() {
        updateMaxIndent();
        notifyDataSetChanged();
    }

    /**
     * Linear scan for the first row that matches both id and type. It returns -1 when there is
     * none, for example before the load has delivered.
     */
    public int findPosition(long id, int type) {
        int position = -1;
        for (int i = 0; i < getCount(); i++) {
            FolderEntry the = (FolderEntry) getItem(i);
            if ((id == the.id) && (type == the.type)) {
                position = i;
                break;
            }
        }

        return position;
    }
}
