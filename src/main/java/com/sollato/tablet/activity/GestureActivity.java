/*
 * Lists the saved gestures and lets the user add, edit or delete them. setupViews builds the list
 * and its adapter and records how many gesture entries existed at that point. onResume compares
 * the current count against that record to decide whether to scroll to the new last row. Adding
 * and editing take one of two paths based on the gesture-enabled setting: with it on, they go
 * through the action dialog or straight to CreateGestureActivity; with it off, they go through the
 * edit dialog. Each popup sets dialogShowing, and the right header button ignores clicks while
 * that flag is set.
 */
package com.sollato.tablet.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

public class GestureActivity extends BaseActivity {
    
    /**
     * Starts as yellow and is replaced by a resource colour in setupViews; exposed to other
     * classes through getBgColor.
     */
    private int bgColor = Color.YELLOW;
    private int itemPadding;

    int accentColor;
    int secondaryColor;
    int textColor;

    Drawable tabBackground;
    
    ListView gestureList;
    GestureMenuAdapter adapter;
    
    /**
     * Read on each add or edit click, so the gesture-enabled branch follows the current setting
     * rather than one captured at creation.
     */
    BrowserSettings browserSettings = BrowserSettings.getInstance();
    
    /**
     * Set to true by every showXxx dialog method; the right button returns early while it is true
     * so a second popup cannot stack on the first.
     */
    boolean dialogShowing = false;
    /**
     * Snapshot taken only in setupViews; onResume does not refresh it, so later resumes still
     * compare against the count from creation time.
     */
    int gestureCount = 0;
    
    @Override
    public void setupViews() {
        super.setupViews();
        
        titleView.setText(2131230974);

		Resources res = getResources();
        bgColor = res.getColor(2131361842);
        itemPadding = res.getDimensionPixelSize(2131427386);
        
        ViewGroup gestureView = (ViewGroup)LayoutInflater.from(this).inflate(2130903090, null);
        gestureList = (ListView)gestureView.findViewById(R.id.gesture_list);
        // Registering the activity as listener routes long presses to onCreateContextMenu below.
        gestureList.setOnCreateContextMenuListener(this);
        gestureList.setOnItemClickListener(new GestureItemClickListener(this));
        adapter = new GestureMenuAdapter(this, this);
        gestureList.setAdapter(adapter);
        
        contentFrame.addView(gestureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
                    FrameLayout.LayoutParams.FILL_PARENT));
        
        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        applyListTheme(theme);
        // Taken after the adapter exists so onResume has a baseline, e.g. 4 entries here and 5
        // after returning from the create screen triggers the scroll.
        gestureCount = GestureManager.getGestureEntries(this).size(); 
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenuInfo menuInfo) {
        int position = getPositionFromMenuInfo(menuInfo);
        int itemType = adapter.getItemViewType(position);
        
        // Only rows of view type 2 get the edit/delete menu; long presses on other row types open
        // no menu.
        if (itemType == 2) { 
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(2131755012, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        GestureEntry entry = null;
        int position = getPositionFromMenuInfo(item.getMenuInfo());
        
        // Rejects the -1 returned for non-adapter menu info and positions past the end, still
        // returning true so the selection counts as handled.
        if (position >= adapter.getCount() || position < 0)
            return true;
        
        entry = adapter.getEntry(position);
        if (entry == null)
            return true;
        
        switch (item.getItemId()) {
        case R.id.edit_gesture:
            // With gestures enabled, the existing gesture's id, action, URL and label are passed
            // so the create screen opens pre-filled for that entry.
            if (browserSettings.isGestureEnabled()) {
                openCreateGesture(entry.getGestureId(), entry.getActionId(), entry.getUrl(), entry.getLabel());
            } else {
                showEditDialog(true, entry);
            }
            break;
        case R.id.delete:   
            // The row is removed from the database first and then from the in-memory manager list,
            // then the adapter is told to re-read so the row disappears.
            BrowserDb.deleteGesture(getContentResolver(), entry.getGestureId());
            GestureManager.removeGesture(entry);
            adapter.notifyDataSetChanged();
            break;
        }
        return true;
    }   
    
    /**
     * Yields the adapter row position, or -1 when the menu did not come from an adapter view.
     */
    private int getPositionFromMenuInfo(ContextMenuInfo menuInfo) {
        final AdapterContextMenuInfo adapterMenuInfo = menuInfo instanceof AdapterContextMenuInfo ?
            (AdapterContextMenuInfo) menuInfo : null;

        return adapterMenuInfo != null ? adapterMenuInfo.position : -1;    
    }
    
    @Override 
    protected void onResume() {
        super.onResume();
        // Computed before notifyDataSetChanged so the scroll is posted only when entries were
        // added since creation; posting lets the list lay out the new rows before scrolling.
        boolean scroll = GestureManager.getGestureEntries(this).size() > gestureCount;
        adapter.notifyDataSetChanged();
        if (scroll) {
            gestureList.post(new ScrollToBottomRunnable(this));
        }
    } 

    public int getBgColor() {
        return bgColor;
    }
    
    public int getItemPadding() {
        return itemPadding;
    }

    /**
     * Caches theme colours and the tab drawable in package-visible fields, swaps the header
     * buttons, and refreshes the adapter so rows are rebuilt with the new values.
     */
    @Override
    public void onThemeChanged(BoatTheme theme) {
        super.onThemeChanged(theme);
        this.accentColor = theme.getColor(2131361811);
        this.secondaryColor = theme.getColor(2131361812);
        this.textColor = theme.getColor(2131361829);

        tabBackground = theme.getDrawable(2130838391);
        setButtons(2131230749, 2130838026, true,
                2131230978, 2130838130, true);

        // The adapter may not exist yet if the theme callback runs before setupViews.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        
        applyListTheme(theme);
    }

    private void applyListTheme(BoatTheme theme) {
        // Guards against being called before setupViews has created the list.
        if (gestureList != null) {
            gestureList.setDivider(theme.getDrawable(2130837748));
            gestureList.setSelector(theme.getDrawable(2130838334));
            gestureList.setCacheColorHint(theme.getColor(2131361810));
        }
    }
    
    @Override
    public void onLeftButtonClick() {
        finish();
    }
    
    @Override
    public void onRightButtonClick() {
        if (dialogShowing)
            return;
        
        if (browserSettings.isGestureEnabled()) {
            onAddGesture();
        } else {
            showEditDialog(false, null);
        }
    }
    
    /**
     * Shows a long toast instead of the dialog when the manager reports that no more gestures can
     * be added.
     */
    final void onAddGesture() {
        if (GestureManager.canAddGesture()) {
            showActionDialog();
        } else {
            Toast.makeText(getApplicationContext(), 2131230994, Toast.LENGTH_LONG).show();
        }       
    }
    
    final void openUrlPicker() {
        Intent intent = new Intent(this, GetGestureForUrlActivity.class);
        // The picker receives the id the next gesture will use, which it later forwards to the
        // create screen.
        intent.putExtra("gesture_id", GestureManager.getNextGestureId());
        startActivity(intent);
    }

    private void showActionDialog() {
        Resources r = getResources();
        DialogParams params = new DialogParams();
        params.selectedIndex = -1;
        params.selectedIcon = r.getDrawable(2130838313);
        params.title = r.getString(2131230978);

        // Two choices whose clicks are handled by GestureDialogClickListener by index.
        CharSequence items[] = new CharSequence[2];
        items[0] = getString(2131230986);
        items[1] = getString(2131230985);

        params.cancelable = true;
        params.items = items;
        params.itemClickListener = new GestureDialogClickListener(this); 
        params.positiveButtonTextId = 1;
        params.message = r.getString(2131230732);
        params.dismissListener = new GestureDialogDismissListener(this);

        PopupDialog d = new PopupDialog(this, params);
        d.show();
        // Set after show so the right button is blocked while this dialog is up.
        dialogShowing = true;
    }
    
    final void openCreateGesture(int gestureId, int actionId, String gestureUrl, String gestureLabel) {
        Intent intent = new Intent(this, CreateGestureActivity.class);
        intent.putExtra("gesture_id", gestureId);
        intent.putExtra("action_id", actionId);
        intent.putExtra("gesture_url", gestureUrl);
        intent.putExtra("gesture_label", gestureLabel);
        startActivity(intent);
    }
    
    /**
     * openFolder is true with a concrete entry when editing from the context menu, and false with
     * a null entry when adding; both values and the dialog itself are handed to the apply
     * listener.
     */
    final void showEditDialog(final boolean openFolder, final GestureEntry entry) {
        DialogParams params = new DialogParams();
        final PopupDialog d = new PopupDialog(this, params);
        Resources r = getResources();
        
        int icon = 2130838315;
        
        params.selectedIcon = r.getDrawable(icon);
        params.title = r.getString(2131230981);
        params.positiveClickListener = new GestureApplyClickListener(this, d, openFolder, entry);
        params.positiveButtonTextId = 1;
        params.message = r.getString(2131230976);
        params.neutralClickListener = null;
        params.neutralButtonTextId = 1;
        params.neutralButtonText = r.getString(2131230732);

        params.listMessage = r.getString(2131230997);
        params.dismissListener = new GestureMenuDismissListener(this);
        d.show();
        dialogShowing = true;
    }
    
    final void showGestureChooser() {
        // Labels are built in the same order as allIds, and the click listener receives allIds, so
        // a clicked index i maps back to action id allIds[i].
        int[] allIds = GestureManager.getAvailableActionIds();
        CharSequence items[] = new CharSequence[allIds.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = GestureManager.getLabel(this, allIds[i], GestureManager.getActionType(allIds[i]), null);
        }

        Resources r = getResources();
        DialogParams params = new DialogParams();
        params.selectedIndex = -1;
        params.selectedIcon = r.getDrawable(2130838313);
        params.title = r.getString(2131230978);
        params.cancelable = true;
        params.items = items;
        params.itemClickListener = new GestureChoiceClickListener(this, allIds); 
        params.positiveButtonTextId = 1;
        params.message = r.getString(2131230732);
        params.dismissListener = new GestureChooserDismissListener(this);

        PopupDialog d = new PopupDialog(this, params);
        d.show();
        dialogShowing = true;
    }
    
}
