/*
 * Drives the browser's home screen: a paged speed-dial grid, a pop-up panel that lists one
 * folder's items, a per-item pop-up menu, a one-line text ad and an optional banner ad. Speed-dial
 * rows come from the `cursor` field, which updateGrid loads into speedialAdapter and pushes into
 * the grid, and refreshSpeedial debounces refresh requests through the handler. Folder children
 * are queried separately in showFolder and shown through a second adapter. The shared
 * DragController reports moves to onDragMove, which sends each touch to the folder panel or the
 * grid depending on isShowing, and posts delayed handler messages for leaving the folder or
 * dismissing the menu. The observerRegistered flag keeps cursor observer registration paired, and
 * closeCursor unregisters before it closes.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController;
import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.activity.AddSpeedDial;
import com.sollato.tablet.ads.AdManager;
import com.sollato.tablet.ads.BoatAdListener;
import com.sollato.tablet.ads.BoatConfigFetcher;
import com.sollato.tablet.ads.InterstitialBoatAd;
import com.sollato.tablet.ads.OnlineConfigure;
import com.sollato.tablet.ads.TextBoatAd;
import com.sollato.tablet.error.Product;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.DragStateListener;
import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.draggable.DragController;
import com.sollato.tablet.draggable.FolderCallback;
import com.sollato.tablet.draggable.SpeedialAdapter;
import com.sollato.tablet.draggable.SpeedialDragLayer;
import com.sollato.tablet.draggable.SpeedialFolderLayout;
import com.sollato.tablet.draggable.SpeedialFolderRoot;
import com.sollato.tablet.draggable.SpeedialItemView;
import com.sollato.tablet.draggable.SpeedialPageLayout;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.DragListener;
import com.sollato.tablet.widget.DraggableGridView;
import com.sollato.tablet.widget.ItemClickListener;
import com.sollato.tablet.widget.PopupPanel;
import com.sollato.tablet.widget.PopupParams;
import com.sollato.tablet.widget.RearrangeListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for the grid, the folder panel, the drag controller, the folder root, the
 * ad-config fetcher and Browser, so most behaviour arrives as callbacks that all read the same
 * view and adapter fields.
 */
public class HomeView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, BoatAdListener, DragStateListener, FolderCallback, DragListener,
        ItemClickListener, RearrangeListener {

    /**
     * Set in init by casting the constructor's Context, so this view can only be created with a
     * BrowserActivity.
     */
    BrowserActivity activity;
    BrowserController dialogManager;
    private ViewGroup contentView;
    private View workspace;

    SpeedialPageLayout speedialGrid;
    SpeedialFolderLayout folderView;
    SpeedialAdapter speedialAdapter;
    SpeedialAdapter folderAdapter;
    /**
     * Item whose pop-up menu was last opened. onClick acts on it and does nothing while it is
     * null.
     */
    private SpeedialItemView menuTarget;

    private View adView;
    private LinearLayout adContainer;
    private TextView adTextView;
    private View menuView;
    private TextView addItemButton;
    private TextView addFolderButton;
    private TextView editButton;
    private TextView deleteButton;
    private Drawable menuBackground;
    /**
     * Editor created the first time createFolder needs it and reused after that; its listener is
     * replaced on every use.
     */
    private SpeedialItemEditor folderDialog;
    private ImageView speedialBackground;
    private ImageView addIcon;
    private View dimOverlay;
    private ImageView footerBackground;

    /**
     * True while contentObserver is attached to `cursor`. It lets registerObserver and
     * unregisterObserver be called repeatedly without attaching or detaching twice.
     */
    private boolean observerRegistered = false;

    private SpeedialObserver contentObserver = new SpeedialObserver(this);
    /**
     * Receives the three MSG_ codes below: refresh requests, the delayed drag-out-of-folder check
     * and the menu dismissal.
     */
    private Handler handler = new HomeHandler(this);

    private static final int MSG_DRAG_OUT_OF_FOLDER = 0;
    private static final int MSG_POPUP_DISMISS = 1;
    private static final int MSG_REFRESH_SPEEDIAL = 2;

    /**
     * Set once initAdapter has bound the grid adapter and posted the first refresh.
     */
    private boolean speedialLoaded = false;
    private boolean refreshing = false;
    /**
     * When true, the next updateGrid rebinds the whole adapter instead of swapping in new item
     * views, then clears the flag.
     */
    private boolean needsAdapterReset = false;
    private PopupPanel menuPopup;
    private LinearLayout folderContainer;
    private LinearLayout gridContainer;
    private SpeedialFolderRoot folderRoot;
    private LinearLayout folderLayout;
    /**
     * Folder item whose panel was last opened. hide, editFolder and decrementItemCount read it,
     * and it stays set after the panel closes.
     */
    private SpeedialItemView openedFolderItem;
    DragController dragController;
    private SpeedialDragLayer dragLayer;

    /**
     * Speed-dial rows that updateGrid loads. closeCursor closes it and sets it back to null.
     */
    Cursor cursor;
    BrowserController2 tracker;


    public HomeView(Context context) {
        super(context);
        init(context);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A Context that is not a BrowserActivity throws ClassCastException here.
        activity = (BrowserActivity)context;
        tracker = activity.getSecondController();
        dialogManager = activity.getBrowserController();
    }

    public void resume() {
        if(null != speedialGrid)
            speedialGrid.startAutoScroll();
    }

    /**
     * The grid's 25 ms scroll task stops while the home view is paused.
     */
    public void pause() {
        if(null != speedialGrid)
            speedialGrid.stopAutoScroll();
    }

    /**
     * Nothing is stopped or released here; destroy does the cleanup.
     */
    public void onStop() {
    }

    @Override
    protected void onFinishInflate() {
        // Views are looked up and dragController is built before initAdapter, refreshViews and
        // applyTheme run, because those calls dereference them: refreshViews reaches
        // dragController through canDrag, and applyTheme uses contentView and the image views.
        super.onFinishInflate();

        // The cast requires the layout's dim_overlay element to be a ViewGroup; any other view
        // type throws ClassCastException.
        dimOverlay = (ViewGroup) findViewById(R.id.dim_overlay);
        contentView = (ViewGroup) findViewById(R.id.home_content);
        workspace = findViewById(R.id.workspace);

        folderRoot = (SpeedialFolderRoot)findViewById(R.id.speedial_folder_root);
        folderRoot.setFolderListener(this);

        folderLayout = (LinearLayout)findViewById(R.id.speedial_folder_layout);
        gridContainer = (LinearLayout)findViewById(R.id.grid_container);
        // The grid is built in code rather than inflated, so this class wires all of its listeners
        // itself and adds it to gridContainer at full size.
        speedialGrid = new SpeedialPageLayout(activity, null);
        speedialGrid.setOnRearrangeListener(this);
        speedialGrid.setOnItemClickListener(this);
        speedialGrid.setItemOnLongClickListener(this);
        speedialGrid.setDragListener(this);
        speedialGrid.setDraggableMode(true);
        gridContainer.addView(speedialGrid, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        folderContainer = (LinearLayout)findViewById(R.id.contents_container);
        speedialBackground = (ImageView) findViewById(R.id.background_image);


        // The controller's container is the main grid. Folder drags still go through the same
        // controller, and onDragMove routes them.
        dragController = new DragController(activity);
        dragController.addListener((DragListener) this);
        dragController.setContainer(speedialGrid);
        dragLayer = (SpeedialDragLayer)findViewById(R.id.home_drag_layer);
        dragLayer.setDragController(dragController);

        addIcon = (ImageView) findViewById(R.id.add_button_icon);
        footerBackground = (ImageView)findViewById(R.id.footer_panel);
        adTextView = (TextView) findViewById(R.id.ad_view);
        dimOverlay.setOnClickListener(new OverlayClickListener(this));
        adContainer = (LinearLayout) findViewById(R.id.ad_view_container);

        initAdapter();
        refreshViews();
        setupAdView();
        applyTheme();

        // Registering here lets onFetchSuccess and onPurchaseStateChanged reach this view after
        // inflation.
        BoatConfigFetcher.getInstance().addListener(this);
        Browser.addListener(this);
    }

    /**
     * Debounce window, in milliseconds, for non-immediate refresh requests.
     */
    private static final long REFRESH_SPEEDIAL_DELAY = 150L;

    /**
     * Repeated calls collapse into one message: any pending refresh is removed and a new one is
     * posted. For example, calls at 0 ms and 100 ms with immediate false deliver a single refresh
     * at 250 ms. With immediate true the message is posted with no delay.
     */
    public void refreshSpeedial(boolean immediate) {
        Logger.e("hv", "refreshSpeedial mRefreshing = " + refreshing + " mObserverRegistered = " + observerRegistered);
        if (handler.hasMessages(MSG_REFRESH_SPEEDIAL)) {
            handler.removeMessages(MSG_REFRESH_SPEEDIAL);
        }
        handler.sendEmptyMessageDelayed(MSG_REFRESH_SPEEDIAL, immediate ? 0L : REFRESH_SPEEDIAL_DELAY);
    }

    final void startLoadingThread() {
        // Each call starts a separate LoadThread.
        new LoadThread(this).start();
    }

    /**
     * Does nothing while the activity reports busy. Otherwise it reloads the adapter from `cursor`
     * and either rebinds the adapter, when needsAdapterReset is set, or replaces the grid's item
     * views in place.
     */
    final void updateGrid() {
        if (activity.isBusy()) {
            return;
        }

        speedialAdapter.loadCursor(cursor, false);

        if(needsAdapterReset){
            speedialGrid.setAdapter(speedialAdapter);
            needsAdapterReset = false;
        } else {

            ArrayList<SpeedialItemView> speedialitemViews = getSpeedialViewsFromAdapter();
            // While a drag is in progress, a trailing add-item view is left out of the list passed
            // to the grid.
            if (dragController.isDragging()) {
                SpeedialItemView view = speedialitemViews.get(speedialitemViews.size() - 1);
                if (view.isAddItem()) {
                    speedialitemViews.remove(speedialitemViews.size() - 1);
                }
            }
            speedialGrid.setSpeedialItems(speedialitemViews);
        }
    }

    /**
     * Asks the adapter for a view at each position, passing null for both the convert view and the
     * parent.
     */
    private ArrayList<SpeedialItemView> getSpeedialViewsFromAdapter(){
        ArrayList<SpeedialItemView> speedialitemViews = new ArrayList<SpeedialItemView>();
        for(int i=0; i<speedialAdapter.getCount(); ++i){
            speedialitemViews.add(speedialAdapter.getViewAt(i,null,null));
        }
        return speedialitemViews;
    }

    private void initAdapter() {
        speedialAdapter = new SpeedialAdapter(activity,true);
        // Delete mode starts off, and the adapter is bound before the first refresh is posted.
        speedialAdapter.setDeleteMode(false);
        speedialGrid.setAdapter(speedialAdapter);
        // The refresh is posted through the handler, so it runs after this method returns, not
        // during inflation.
        refreshSpeedial(true);
        speedialLoaded = true;
    }

    /**
     * Closes the item menu and the folder panel. If a drag is running, enterDragMode cancels it.
     * Finally the banner is re-checked.
     */
    public void refreshViews() {
        dismissMenu();
        hide();
        if(canDrag()){
            enterDragMode();
        }
        refreshAdView();
    }

    final void registerObserver() {
        // Exceptions are printed and swallowed, and the flag then keeps its old value.
        try {
            if (cursor != null && !observerRegistered) {
                cursor.registerContentObserver(contentObserver);
                observerRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void unregisterObserver() {
        try {
            if (cursor != null && observerRegistered) {
                cursor.unregisterContentObserver(contentObserver);
                observerRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The observer is detached before the close, and the field is cleared so later register and
     * unregister calls find a null cursor and do nothing.
     */
    private void closeCursor() {
        if (cursor != null) {
            unregisterObserver();
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Detaches the grid's listeners and adapter, drops the grid, then releases the cursor. resume,
     * pause and exitDragMode check for a null grid after this.
     */
    public void destroy() {
        destroyDrawingCache();
        speedialGrid.setItemOnLongClickListener(null);
        speedialGrid.setOnItemClickListener(null);
        speedialGrid.setAdapter(null);
        speedialGrid = null;
        closeCursor();
    }

    /**
     * Three cases: the add tile opens the add menu; items whose TabState reports isLoaded open as
     * folders; any other item is loaded as a URL taken from its getTitle value.
     */
    private void onItemClicked(SpeedialItemView itemView) {
        if (itemView.isAddItem()) {
            showItemMenu(itemView);
        } else if (itemView.getSpeedialItem().isLoaded()) {
            showFolder(itemView);
        } else {
            String url = itemView.getSpeedialItem().getTitle();
            // When openBoatLink handles the URL, no page is loaded here and the visit count is not
            // raised.
            if (!BrowserDb.openBoatLink(tracker, url)) {
                String resolvedUrl = BrowserUtils.resolveSpecialUrl(activity, url);
                tracker.loadUrl(tracker.getCurrentTab(), resolvedUrl);
                BrowserDb.incrementSpeedialVisits(activity.getContentResolver(), itemView
                        .getSpeedialItem().getSessionId());
            }
            // The stats event is reported whenever the URL matches isAskSearchUrl, whichever
            // branch loaded it.
            if (BrowserDb.isAskSearchUrl(url)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("from","speedial");
                StatsReporter.reportEvent(activity,"ask_click",params);
            }
        }
    }

    /**
     * Only acts while the folder panel is open, and lowers the opened folder item's snapshot id by
     * one.
     */
    final void decrementItemCount() {
        if (openedFolderItem == null || !this.isShowing())
            return;
        TabState tabState = openedFolderItem.getSpeedialItem();
        tabState.setSnapshotId(tabState.getSnapshotId() - 1);
    }

    /**
     * Items that report isLoaded go through a confirmation dialog whose DeleteConfirmListener
     * holds the item. All other items are removed at once.
     */
    public void onItemRemoveRequested(SpeedialItemView itemview) {
        final TabState tabState = itemview.getSpeedialItem();
        if (tabState == null) {
            return;
        }
        if (tabState.isLoaded()) {
            DialogParams params = new DialogParams();
            params.selectedIcon = activity.getResources().getDrawable(R.drawable.ic_show_folder);
            params.title = activity.getText(R.string.bouncer_delete_change_folder_title);
            params.listMessage = activity.getText(R.string.show_folder_menu_items_delete);
            params.positiveButtonTextId = 1;
            params.message = activity.getText(R.string.bouncer_delete);
            params.positiveClickListener = new DeleteConfirmListener(this,itemview);
            params.neutralButtonTextId = 1;
            params.neutralButtonText = activity.getText(R.string.cancel);
            dialogManager.showDialog(null, params);
        } else {
            removeItem(itemview);
        }
    }

    /**
     * Position -1 marks an item on the main grid. Any other position is a folder child, which is
     * removed only while the folder panel is showing.
     */
    final void removeItem(SpeedialItemView itemView) {
        TabState tabState = itemView.getSpeedialItem();
        if(tabState == null) {
            return;
        }
        if(tabState.getPosition() == -1) {
            // contentObserver is detached around the delete, so the adapter's own write is not
            // reported to it. It is attached again once the grid view is gone.
            unregisterObserver();
            speedialAdapter.deleteItem(tabState, false);
            speedialGrid.removeView(itemView);
            speedialGrid.ensureVelocityTracker();
            registerObserver();
        } else {
            if(isShowing()) {
                folderView.removeView(itemView);
                folderAdapter.deleteItem(tabState, false);
            }
        }
    }

    /**
     * Main-grid folders open the folder editor through createFolder, main-grid items are saved
     * through speedialAdapter, and folder children are saved through folderAdapter. editFolder and
     * the menu's edit button both come here.
     */
    public void onItemDropped(SpeedialItemView itemView) {
        TabState tabState = itemView.getSpeedialItem();
        if(tabState == null) {
            return;
        }
        if(tabState.getPosition() == -1) {
            if(tabState.isLoaded()){
                createFolder(itemView);
            } else {
                 speedialAdapter.persistItem(tabState);
            }
        } else {
            folderAdapter.persistItem(tabState);
        }
    }

    private void createFolder(SpeedialItemView itemView){
        // Without the folder product only the store dialog appears. With it, the current grid
        // count is sent as the tracking event's value and the shared editor is shown for the item.
        if (!Browser.isProductOwned(Browser.folderProduct)) {
            Browser.showStoreDialog(activity, Browser.folderProduct);
            tracker.trackEvent("Homeview", "create folder-no pro", "click create folder without pro", Long.valueOf(-1L));
        } else {
            if (folderDialog == null) {
                folderDialog = new SpeedialItemEditor(activity);
            }
            long id = speedialAdapter.getCount();
            tracker.trackEvent("Homeview", "create folder-with pro", "click create folder with pro", Long.valueOf(id));
            folderDialog.setListener(new CreateFolderListener(this,itemView));
            folderDialog.show(itemView);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * A last-touch index of -1 means no child was touched, so null is returned. Otherwise the
     * child at that index is cast to SpeedialItemView.
     */
    private SpeedialItemView getTouchingItemFromFolder(){
        int pos = folderView.getLastTouchIndex();
        if (pos == -1) {
            return null;
        }
        SpeedialItemView view = (SpeedialItemView)folderView.getChildAt(pos);
        return view;
    }

    /**
     * All artwork comes from the current ThemeManager theme. menuBackground is only stored here
     * and applied the next time showItemMenu runs. The null checks cover folderAdapter, which is
     * created on the first folder open, and the grid after destroy.
     */
    public void applyTheme() {
        ThemeManager theme = ThemeManager.getInstance();

        Drawable panelDrawable = theme.getDrawable(R.drawable.background_pattern);
        contentView.setBackgroundDrawable(ThemeManager.applyTileMode(panelDrawable));

        Drawable bgDrawable = theme.getDrawable(R.drawable.speed_dial_panel);
        speedialBackground.setBackgroundDrawable(ThemeManager.applyTileMode(bgDrawable));

        addIcon.setImageDrawable(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.btn_add_dial)));
        footerBackground.setBackgroundDrawable(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.bottom_panel)));

        menuBackground = theme.getDrawable(R.drawable.popup_menu_background);

        if (speedialAdapter != null) {
            speedialAdapter.applyTheme(theme.getCurrentTheme());
            speedialAdapter.notifyDataSetChanged();
        }
        if (folderAdapter != null) {
            folderAdapter.applyTheme(theme.getCurrentTheme());
            folderAdapter.notifyDataSetChanged();
        }
        if(speedialGrid != null){
            speedialGrid.refreshAddButton();
        }

    }

    /**
     * Queries the folder's children by the item's session id. An empty or missing result is only
     * logged, and the panel still opens. The folder view is built on the first open with that
     * item's cell size and reused for later folders.
     */
    private void showFolder(SpeedialItemView itemView){
        long id = itemView.getSpeedialItem().getSessionId();
        Logger.e("hv", "======showFolder id ===== " + id);
        Cursor cs = BrowserDb.querySpeedials(activity, id, false);
        if ((cs == null || !cs.moveToFirst() || cs.getCount() == 0)) {
            Logger.e("hv", "showFolder failed, the folder is empty");
        }

        openedFolderItem = itemView;
        if(folderView == null){
            folderAdapter = new SpeedialAdapter(activity,true);
            folderView = new SpeedialFolderLayout(activity);
            folderView.setCellSize(itemView.getWidth(), itemView.getHeight());
            folderRoot.setFolderListener(this);
            folderView.setDragListener(this);
            folderView.setOnRearrangeListener(this);
            folderView.setOnItemClickListener(this);
            folderView.setItemOnLongClickListener(this);
            folderContainer.addView(folderView);

        }
        // Items are loaded before setAdapter so the panel binds the new folder's contents.
        // Positioning needs the folder view's measured size, so it happens before the panel
        // becomes visible.
        folderAdapter.loadItems(cs, true, id);
        folderView.setDraggableMode(true);
        folderAdapter.setDeleteMode(false);
        folderView.setAdapter(folderAdapter);
        folderView.startFling();

        positionFolder(itemView);
        folderRoot.setVisibility(View.VISIBLE);
        folderRoot.bringToFront();
    }

    /**
     * Horizontal placement uses fw, the folder's measured width plus padding. For example, with
     * item left 300, width 100 (centre 350), fw 400 and container right 1000, no edge case
     * applies, so the left edge is 350 - 200 = 150.
     */
    private void positionFolder(SpeedialItemView itemView) {
        if (itemView != null) {
            boolean bottomNotEnough = false;
            boolean topNotEnough = false;
            int fw = folderView.getMyMeasureWidth() + folderLayout.getPaddingLeft() + folderLayout.getPaddingRight();
            int itemLeft = itemView.getLeft();
            int itemWidth = itemView.getWidth();
            int itemCenter = itemWidth / 2 + itemLeft;
            // An item whose left is less than one item width keeps its own left edge. An item
            // within one width of the container's right edge has the folder's right edge aligned
            // to its own: itemLeft + itemWidth - fw.
            if (itemView.getLeft() < itemWidth) {
                // is the leftmost item
                Logger.e("hv", "showFolder: the leftmost item");
            } else if (gridContainer.getRight() - itemView.getRight() < itemWidth) {
                // is the right item
                Logger.e("hv", "showFolder: the rightmost item ");
                itemLeft = itemLeft + itemWidth - fw;
            } else if (itemCenter < fw/2) {
                // left side is not enough to layout half of folder
                Logger.e("hv", "showFolder: left side is not enough to layout half of folder");
                itemLeft = gridContainer.getLeft() + folderView.getHorizontalSpace();
            } else if (itemCenter + fw/2 > gridContainer.getRight()) {
                // right side is not enough to layout half of folder
                Logger.e("hv", "showFolder: right side is not enough to layout half of folder");
                itemLeft = gridContainer.getRight() - fw - folderView.getHorizontalSpace();
            } else {
                // layout center;
                Logger.e("hv", "showFolder: layout center");
                itemLeft = itemCenter - fw/2;
            }

            // fh adds the title bar to the folder's height. A folder taller than the workspace is
            // aligned to the workspace bottom, and its top margin can then be negative.
            int folderHeight = folderView.getMyMeasureHeight() + folderLayout.getPaddingBottom() + folderLayout.getPaddingTop();
            int fh = folderHeight + folderRoot.getTitleViewHeight();
            Logger.e("hv", "showFolder fh = " + fh);
            int itemBottom = 0;
            int itemTop = 0;
            if (fh > workspace.getHeight()) {
                itemTop = workspace.getBottom() - fh;
                Logger.e("hv", "showFolder folder space height not enough");
            } else {
                itemTop = itemView.getTop();
                if (itemTop < 0) {
                    itemTop = 0;
                }
                itemBottom = itemView.getBottom();
                // Centres on the item's vertical middle in container coordinates. For example,
                // item top 50 and bottom 150 with container top 100 give 200; with fh 500, 200 <
                // 250 marks the top as short, so the folder is pinned to the workspace top if the
                // bottom has room.
                int folderCenterY = itemTop+ (itemBottom - itemTop )/2 + gridContainer.getTop();
                if (folderCenterY < fh / 2) {
                    // no enough space on the top
                    topNotEnough = true;
                }
                if (folderCenterY + fh / 2 > gridContainer.getBottom()) {
                    bottomNotEnough = true;
                }
                Logger.e("hv", "showFolder folder bottomNotEnough = "+ bottomNotEnough);
                Logger.e("hv", "showFolder folder topNotEnough = "+ topNotEnough);
                if (!bottomNotEnough && !topNotEnough) {
                    Logger.e("hv", "showFolder: layout center");
                    itemTop = folderCenterY - fh/2;
                } else if (!bottomNotEnough && topNotEnough){
                    Logger.e("hv", "showFolder: top is not enough");
                    itemTop = workspace.getTop();
                } else {
                    Logger.e("hv", "showFolder: bottom is not enough");
                    itemTop = workspace.getBottom() - fh;
                }
            }
            Logger.e("hv", "showFolder folder marginTop = " + itemTop);
            Logger.e("hv", "showFolder folder marginLeft = "+ itemLeft);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = itemTop;
            params.leftMargin = itemLeft;
            folderLayout.setLayoutParams(params);
            // The folder's title is kept in its TabState url field, which hide also writes when
            // the title is renamed.
            folderRoot.setTitle(itemView.getSpeedialItem().getUrl());
        }
    }

    /**
     * An edited title is saved, both on the item and in the database, only if no folder already
     * has that title. Otherwise a toast is shown and the old title stays.
     */
    @Override
    public void hide() {
        if (isShowing()) {
            folderRoot.setVisibility(View.GONE);
            if(folderRoot.hasTitleChanged()){
                String title = folderRoot.getNewTitle();
                if(!BrowserDb.hasFolderTitled(activity.getContentResolver(), title)){
                    TabState state = openedFolderItem.getSpeedialItem();
                    state.setUrl(title);
                    openedFolderItem.setSpeedialItem(state);
                    BrowserDb.updateSpeedialTitle(activity,state.getSessionId(), title);
                } else {
                    Toast.makeText(activity, R.string.folder_has_same_title, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean isShowing() {
        // False before inflation, while folderRoot is still null.
        return folderRoot != null && folderRoot.getVisibility() == View.VISIBLE;
    }

    @Override
    public void editFolder() {
        // hide runs first so a renamed title is committed before the opened folder item goes to
        // onItemDropped, which opens its editor.
        hide();
        onItemDropped(openedFolderItem);
    }

    /**
     * Changes only the in-memory title and url of the folder child last touched. Nothing is
     * persisted here.
     */
    public void updateTouchingItem(String title, String url ){
        if(isShowing()){
            SpeedialItemView view = getTouchingItemFromFolder();
            if(view != null){
                TabState state = view.getSpeedialItem();
                state.setTitle(title);
                state.setUrl(url);
                view.setSpeedialItem(state);
            }
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, boolean animate) {
        hide();
        onItemClicked((SpeedialItemView)view);
    }

    public void onLongClick() {

    }

    public void onCancelLongClick() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showItemMenu((SpeedialItemView)view);
        dragController.startDrag((SpeedialItemView)view, activity);
        speedialGrid.startFling();
        return true;
    }

    /**
     * The menu view is inflated once and its four buttons are bound to onClick. The add tile shows
     * add item and add folder, and every other item shows edit and delete.
     */
    private void showItemMenu(SpeedialItemView itemView) {
        menuTarget = itemView;
        LayoutInflater inflater = LayoutInflater.from(activity);
        if(menuView == null) {
            menuView = inflater.inflate(R.layout.speed_dial_item_menu, null);
            addItemButton = (TextView) menuView.findViewById(R.id.menu_item_add_item);
            addFolderButton = (TextView) menuView.findViewById(R.id.menu_item_add_folder);
            editButton = (TextView) menuView.findViewById(R.id.menu_item_edit);
            deleteButton = (TextView) menuView.findViewById(R.id.menu_item_delete);

            addItemButton.setOnClickListener(this);
            addFolderButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

        }
        if(itemView.isAddItem()) {
            addItemButton.setVisibility(View.VISIBLE);
            addFolderButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            addItemButton.setVisibility(View.GONE);
            addFolderButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        menuView.setBackgroundDrawable(menuBackground);
        PopupParams params = new PopupParams();
        params.content = menuView;
        // The popup is created once with the first item as its anchor. Later calls reuse it and
        // pass the current item to showAsDropDown.
        if (menuPopup == null) {
            menuPopup = new PopupPanel(itemView, params);
        }


        int x = computeMenuX(itemView, menuView);
        int y = computeMenuY(itemView, menuView);
        menuPopup.setParams(params);
        menuPopup.showAsDropDown(itemView, x, y);
    }

    final void dismissMenu() {
        if(menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Menu width is taken from the frame drawable's intrinsic width, not from the menu view.
     * Leftmost and rightmost items return offset 0. In the centred case, an item width of 100 and
     * mw 300 give x = 50 - 150 = -100, so the menu centres over the item.
     */
    private int computeMenuX(SpeedialItemView itemView, View view) {
        int x = 0;
        if (itemView != null) {
            int mw = activity.getResources().getDrawable(R.drawable.drop_down_black_frame).getIntrinsicWidth();
            int itemLeft = itemView.getLeft();
            int itemWidth = itemView.getWidth();
            int itemCenter = itemWidth / 2 + itemLeft;
            if (itemView.getLeft() < itemWidth) {
                // is the leftmost item
                Logger.e("hv", "showMenu: the leftmost item");
            } else if (gridContainer.getRight() - itemView.getRight() < itemWidth) {
                // is the right item
                Logger.e("hv", "showMenu: the rightmost item ");
            } else if (itemCenter < mw/2) {
                // left side is not enough to layout half of folder
                Logger.e("hv", "showMenu: left side is not enough to layout half of folder");
                x = gridContainer.getLeft();
            } else if (itemCenter + mw/2 > gridContainer.getRight()) {
                // right side is not enough to layout half of folder
                Logger.e("hv", "showMenu: right side is not enough to layout half of folder");
                x = gridContainer.getRight() - mw;
            } else {
                // layout center;
                Logger.e("hv", "showMenu: layout center");
                x = itemWidth/2 - mw / 2;
            }
        }
        return x;
    }

    /**
     * The result is the drop-down offset below the anchor. With item height 120 and mh 200, y =
     * -320 lifts the menu above the item. When only the top is short, y stays 0 and the menu drops
     * below the item.
     */
    private int computeMenuY(SpeedialItemView itemView, View view) {
        int y = 0;
        int mh = activity.getResources().getDrawable(R.drawable.drop_down_black_frame).getIntrinsicHeight();
        Logger.e("hv", "showMenu mh = " + mh);
        boolean bottomNotEnough = false;
        boolean topNotEnough = false;
        if (mh > workspace.getHeight()) {
            y = workspace.getBottom() - mh;
            Logger.e("hv", "showFolder folder space height not enough");
        } else {
            int top = itemView.getTop();
            if (top < 0) {
                top = 0;
            }
            int bottom = itemView.getBottom();
            int offsetTop = bottom - top;
            if (top < mh) {
                // no enough space on the top
                topNotEnough = true;
            }
            if (bottom + mh > gridContainer.getBottom()) {
                bottomNotEnough = true;
            }
            Logger.e("hv", "showFolder folder bottomNotEnough = "+ bottomNotEnough);
            Logger.e("hv", "showFolder folder topNotEnough = "+ topNotEnough);

            if (!bottomNotEnough && !topNotEnough) {
                Logger.e("hv", "showFolder: layout center");
                y = -offsetTop - mh;
            } else if (!bottomNotEnough && topNotEnough){
                Logger.e("hv", "showFolder: top is not enough");
            } else {
                Logger.e("hv", "showFolder: bottom is not enough");
                y = -offsetTop - mh;
            }
        }
        return y;
    }

    private boolean isMenuShowing(){
        return menuPopup != null && menuPopup.isShowing();
    }

    @Override
    public void onRearrange(DraggableGridView view, int oldIndex,
                            int newIndex) {
        Logger.e("hv", "onRearrange view = " + view + " oldIndex = " + oldIndex+ " newIndex = " + newIndex);
        // Moves are routed by the view type, so reordering inside the folder updates only
        // folderAdapter.
        if(view instanceof SpeedialFolderLayout) {
            folderAdapter.moveItem(oldIndex, newIndex);
        } else {
            speedialAdapter.moveItem(oldIndex, newIndex);
        }
    }

    @Override
    public void onDragMove(MotionEvent ev,View dragView,View target,float dragX,float dragY){
        // While a folder is open, leaving its area posts one MSG_DRAG_OUT_OF_FOLDER message with a
        // 500 ms delay that carries the dragged view. Moving back inside cancels it, and the touch
        // is then forwarded in folderLayout coordinates. Without a folder, the grid gets the touch
        // in gridContainer coordinates.
        if(isShowing()) {
            Logger.e("hv", "dragedView ========= isDraggingOutOfFolder === " + isDraggingOutOfFolder((int)ev.getX(), (int)ev.getY(),target));
            if (isDraggingOutOfFolder((int)ev.getX(), (int)ev.getY(),target)) {
                if (!handler.hasMessages(MSG_DRAG_OUT_OF_FOLDER)) {
                    Message m = new Message();
                    m.what = MSG_DRAG_OUT_OF_FOLDER;
                    m.obj = dragView;
                    handler.sendMessageDelayed(m, 500);
                }
            } else {
                handler.removeMessages(MSG_DRAG_OUT_OF_FOLDER);
                folderView.handleDragTouch(dragView, ev, folderLayout.getLeft(), folderLayout.getTop());
            }
        } else {
            speedialGrid.handleDragTouch(dragView, ev, gridContainer.getLeft(), gridContainer.getTop());
        }
        // Once the drag moves beyond the menu radius, a single dismissal message is posted.
        if(isMenuShowing() ) {
            if(isDraggedAwayFromMenu((int)ev.getRawX(), (int)ev.getRawY(), dragX, dragY)) {
                if (!handler.hasMessages(MSG_POPUP_DISMISS)) {
                    handler.sendEmptyMessage(MSG_POPUP_DISMISS);
                }
            }
        }
    }

    /**
     * Works in folderLayout coordinates and widens the folder view's bounds by a third of the
     * dragged view's size. A 90×90 view and folder edges at 20 and 620 count x ≤ -10 or x ≥ 650 as
     * outside, boundaries included. A null view gives false.
     */
    private boolean isDraggingOutOfFolder(int x, int y, View dragedView) {
        boolean outOfFolder = false;
        if (dragedView != null) {
            x -= folderLayout.getLeft();
            y -= folderLayout.getTop();
            int width = dragedView.getWidth()/3;
            int height = dragedView.getHeight()/3;
            int xLeft = folderView.getLeft() - width;
            int xRight = folderView.getRight() + width;
            int yTop = folderView.getTop() - height;
            int yBottom = folderView.getBottom() + height;
            if (x >= xRight || x <= xLeft ||
                    y >= yBottom || y <= yTop) {
                return true;
            }
        }
        return outOfFolder;
    }

    /**
     * Radius is √(2h²)/4, about 0.354·h, so a frame height of 200 gives about 70.7 px between the
     * raw touch and dragX/dragY. A distance at or beyond that counts as away.
     */
    private boolean isDraggedAwayFromMenu(int x, int y, float dragX, float dragY) {
        boolean awayFromMenu = false;
        if (menuPopup != null && menuPopup.isShowing()) {
            int h = activity.getResources().getDrawable(R.drawable.drop_down_black_frame).getIntrinsicHeight();
            double dragTouchRadius = Math.sqrt(2 * Math.pow(h, 2)) / 4;

            if (!(Math.sqrt(Math.pow(x - dragX, 2.0f)
                    + Math.pow(y - dragY, 2.0f)) < dragTouchRadius)) {
                awayFromMenu = true;
            }
        }
        return awayFromMenu;
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {
        // Fling constants are recomputed after every drag, including drags that ended inside a
        // folder.
        speedialGrid.updateFlingConstants();
    }

    @Override
    public void onClick(View view) {
        // Works only after showItemMenu has recorded a target, and closes the menu before acting.
        if(menuTarget == null) {
            return;
        }
        if(menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        switch (view.getId()) {
            case R.id.menu_item_add_item: {
                Intent intent = new Intent(activity, AddSpeedDial.class);
                // The result returns to the activity with request code 7.
                activity.startActivityForResult(intent, 7);
                tracker.trackEvent("Homeview", "add speedial", "click item menu to add speedial", Long.valueOf(-1L));
            }
            break;
            case R.id.menu_item_add_folder: {
                createFolder(null);
                tracker.trackEvent("Homeview", "add speedial folder", "click item menu to add speedial folder(may goto show)", Long.valueOf(-1L));
            }
            break;
            case R.id.menu_item_edit: {
                // Items whose shouldSave is false get the premium store dialog instead of edit or
                // delete.
                if(menuTarget.getSpeedialItem().shouldSave()) {
                    onItemDropped(menuTarget);
                    tracker.trackEvent("Homeview", "edit speedial", "click item menu to edit it", Long.valueOf(-1L));
                } else {
                    Browser.showStoreDialog(activity, Browser.premiumProduct);
                }
            }
            break;
            case R.id.menu_item_delete: {
                if(menuTarget.getSpeedialItem().shouldSave()) {
                    onItemRemoveRequested(menuTarget);
                    tracker.trackEvent("Homeview", "delete speedial", "click item menu to delete it", Long.valueOf(-1L));
                } else {
                    Browser.showStoreDialog(activity, Browser.premiumProduct);
                }
            }
            break;
        }
    }

    /**
     * Reports whether a drag is in progress, which refreshViews uses to decide whether to cancel
     * it.
     */
    public boolean canDrag(){
        return dragController.isDragging();
    }

    public void enterDragMode(){
        // Cancels the controller's drag and the grid's drag state and closes the menu.
        dragController.cancel();
        speedialGrid.exitDrag();
        dismissMenu();
    }

    public void exitDragMode(){
        if (null != speedialGrid) speedialGrid.resetPressState();
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onShopCancel() {
    }

    /**
     * Any purchase change re-runs setupAdView, which adds or removes the banner as
     * shouldShowAdView now decides.
     */
    @Override
    public void onPurchaseStateChanged(Product product, boolean isBuy) {
        // if "Remove Ads" is purchased, remove ad view
        setupAdView();

    }

    @Override
    public void onFetchSuccess(TextBoatAd ad, InterstitialBoatAd iad, OnlineConfigure config) {
        // The fetcher's callback thread is not assumed to be the UI thread, so the text ad is
        // handed to the UI thread. The interstitial and config are not used here.
        activity.runOnUiThread(new AdLoadedRunnable(this,ad));
    }

    @Override
    public void onFetchFailed() {
    }

    /**
     * The text ad shows only when an ad exists and the settings report home ads due. Otherwise the
     * line is hidden.
     */
    final void setAds(TextBoatAd ad) {
        Logger.e("hv", "setAds ad = " + ad);
        if (null != ad && BrowserSettings.getInstance().isHomeAdsDue()) {
            // toHexString of an opaque ARGB colour gives 8 digits, and the first two (alpha) are
            // dropped. For example, 0xFF336699 gives "ff336699" and then "336699".
            String colorHex = Integer.toHexString(ThemeManager.getInstance().getColor(R.color.home_textad_color_default));
            if (!TextUtils.isEmpty(colorHex) && colorHex.length() > 6) {
                colorHex = colorHex.substring(2, colorHex.length());
            }
            Logger.e("hv", "setAds defColor = " + colorHex);
            // The ad's own color is used when present. Otherwise the theme's default colour gets a
            // leading '#'.
            String textColor = ad.color == null ? "#" + colorHex : String.valueOf(ad.color);
            String content = "<font color='"+ textColor + "'>"
                    + "<a href=\"" + ad.buildUrl(activity) + "\">" + ad.content + "</a>" + "</font>";
            Logger.e("hv", "setAds content = " + content);
            adTextView.setOnClickListener(new AdClickListener(this, ad));
            adTextView.setText(Html.fromHtml(content));
            adTextView.setVisibility(View.VISIBLE);
        } else {
            adTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the line and records in the settings that the home ads were closed.
     */
    final void hideAds() {
        adTextView.setVisibility(View.GONE);
        BrowserSettings.getInstance().markHomeAdsClosed(activity);
    }

    /**
     * Adds a banner when allowed and none is attached. Otherwise it clears the container.
     */
    private void setupAdView() {
        Logger.e("hv", "===setupAdView===");
        if (shouldShowAdView()) {
            if (adView == null || adView.getParent() == null) {
                showAdView();
            }
        } else {
            if (null != adContainer) {
                removeAdView();
            }
        }
    }

    private void refreshAdView() {
        if (null == adContainer) {
            return;
        }

        // When a banner is allowed, whatever the container holds is removed first. removeAdView
        // also drops adView, so each refresh builds a new banner.
        if (shouldShowAdView()) {
            //if other view has added to adcontainer,remove them
            if (adContainer.getChildCount() != 0) {
                removeAdView();
            }
            if (adView == null || adView.getParent() == null) {
                showAdView();
            }
        }
    }

    /**
     * Both conditions must hold: the remove-ads product is not owned, and the online config's
     * home_banner equals 1. Its default of 0 keeps the banner hidden.
     */
    private boolean shouldShowAdView() {

        int homeBanner = BoatConfigFetcher.getInstance().getOnlineConfig().getInt("home_banner", 0);
        Logger.e("hv", "needToShowAdView showHomeBanner:" + homeBanner);
        Logger.e("hv", "needToShowAdView Browser.hasBuy(Browser.sRemoveAds):" + Browser.isProductOwned(Browser.removeAdsProduct));
        return (!Browser.isProductOwned(Browser.removeAdsProduct)) && (1 == homeBanner);
    }

    private void showAdView() {
        Logger.e("hv", "===showAdView===");
        initAdView();

        // initAdView can leave adView null, for example with an unknown platform value, and then
        // nothing is added.
        if (null == adView) {
            Logger.w("hv", "init mAdView failed, skip");
            return;
        }

        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(adView);
    }

    private void initAdView() {
        // The Facebook banner is used when AdManager allows it. Otherwise ad_home_banner_platform
        // 0, also its default, selects AdMob and fixes the container height. Other values build
        // nothing.
        if (AdManager.canShowAds(activity)) {
            initFacebookAdView();
            return;
        }
        int banner = BoatConfigFetcher.getInstance().getOnlineConfig().getInt("ad_home_banner_platform", 0);
        switch (banner) {
            case 0:
                initAdMobAdView();
                setAdViewHeight();
                return;
        }
    }

    private void initFacebookAdView() {
        Logger.e("hv", "===initFbAdView===");
        // Built only once: an existing banner is reused, and loading starts before the listener is
        // attached.
        if (adView == null) {
            AdView fbAdView = new AdView(activity, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            fbAdView.loadAd();
            fbAdView.setAdListener(new FacebookAdListener(this));
            adView = fbAdView;
        }
    }

    private void initAdMobAdView() {
        Logger.e("hv", "===initAdMobAdView===");
        // A new AdMob smart banner is built on every call, replacing any earlier adView, and test
        // mode is turned off.
        com.google.ads.AdView gAdView = new com.google.ads.AdView(activity, com.google.ads.AdSize.SMART_BANNER, "YOUR_ADMOB_AD_UNIT_ID");
        gAdView.setAdListener(new AdMobListener(this));
        AdRequest request = new AdRequest();
        request.setTesting(false);

        gAdView.loadAd(request);
        adView = gAdView;
    }

    private void setAdViewHeight(){
        // The container height comes from the default_ad_view_height dimension and is applied only
        // on the AdMob path.
        int height = getResources().getDimensionPixelOffset(R.dimen.default_ad_view_height);
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        params.height = height;
        adContainer.setLayoutParams(params);
    }

    /**
     * Dropping the reference makes the next showAdView build a fresh banner.
     */
    private void removeAdView() {
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
        adView = null;
    }

}
