/*
 * Hosts a two-tab screen whose ViewPager shows a downloads list at index 0 and a file manager at
 * index 1, with a shared bottom bar whose left button closes the screen and whose right button
 * acts on the visible tab. The field currentPage, updated in onPageSelected, decides which
 * fragment receives bottom-bar clicks, key events and button-state refreshes. Each fragment is
 * found by the tag stored through setFirstFragmentTag or setSecondFragmentTag, so those tags must
 * be set before any lookup. Theme changes pass through applyTheme into both the views and the
 * fragments. Dialog requests are posted as delayed Handler messages.
 */
package com.sollato.tablet.download;

import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BaseBrowserActivity;
import com.sollato.tablet.activity.FragmentPagerAdapterBase;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeChangeListener;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;
import com.sollato.tablet.widget.PopupProgressDialog;
import com.sollato.tablet.widget.ProgressParams;
import com.google.analytics.tracking.android.EasyTracker;

public class DownloadPage extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ThemeChangeListener {
    private View rootView;
    private TextView firstTab;
    private TextView secondTab;
    /**
     * Colors for the tab captions, derived from the theme in applyHeaderStyle and read by
     * updateTabColors.
     */
    private int selectedTextColor;
    private int unselectedTextColor;
    private ViewPager viewPager;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Index of the visible pager page: 0 for downloads, 1 for the file manager.
     */
    private int currentPage;
    private String firstFragmentTag;
    private String secondFragmentTag;
    /**
     * Argument saved by switchPage for page 1 and consumed once in onPageSelected.
     */
    private String pendingArgument;
    private Toast toast;
    PopupDialog alertDialog;
    PopupProgressDialog menuDialog;
    /**
     * Receives the delayed dialog messages: code 1 carries DialogParams and code 2 carries
     * ProgressParams, while codes 3 and 4 carry no object.
     */
    private Handler handler = new DownloadPageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("downloadpage", "DownloadPage.onCreate");
        super.onCreate(savedInstanceState);
        BaseBrowserActivity.initBrowserState(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ThemeManager tm = ThemeManager.getInstance();
        tm.addListener(this);

        // Starting on page 0 keeps the tab colors that applyTheme sets consistent with the first
        // page shown.
        currentPage = 0;

        this.setContentView(R.layout.download_page_layout_tabs);
        // initViews must run before the adapter is built, because the adapter and the listener
        // call use the viewPager field it fills in.
        initViews();

        FragmentPagerAdapterBase pagerAdapter = 
            new FragmentPagerAdapterBase(this, viewPager, this.getSupportFragmentManager());
        // The order of addPage fixes the page indices, so the downloads page is 0 and the file
        // manager is 1, matching tabs_first and tabs_second.
        pagerAdapter.addPage(DownloadsFragment.class, null, this.getString(R.string.tab_title_downloads));
        pagerAdapter.addPage(FileManagerFragment.class, null, this.getString(R.string.tab_title_filemanager));
        viewPager.setOnPageChangeListener(this);

        switchPage(currentPage, false);

        // The theme is applied only after the layout exists, since every apply step reads
        // rootView.
        applyTheme(tm.getCurrentTheme());
        
        // Paired with Browser.releaseIab in onDestroy.
        Browser.initIab(this);
    }

    private void initViews() {
        rootView = findViewById(R.id.download_page_root);

        View tabsContainer = rootView.findViewById(R.id.tabs_container);
        firstTab = (TextView)tabsContainer.findViewById(R.id.tabs_first);
        firstTab.setOnClickListener(this);
        secondTab = (TextView)tabsContainer.findViewById(R.id.tabs_second);
        secondTab.setOnClickListener(this);

        viewPager = (ViewPager)rootView.findViewById(R.id.tabs_pager);

        View bottomBar = rootView.findViewById(R.id.download_page_bottom_bar);
        leftButton = (TextView)bottomBar.findViewById(R.id.dialog_btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (TextView)bottomBar.findViewById(R.id.dialog_btn_right);
        rightButton.setOnClickListener(this);
    }

    private void applyTheme(BoatTheme t) {
        applyBackground(t);
        applyHeaderStyle(t);
        applyPagerStyle(t);
        applyBottomBarStyle(t);

        // findFragmentByTag returns null while a fragment has not been added yet, so each fragment
        // is themed only if it is present.
        DownloadsFragment downloadsFragment = (DownloadsFragment)this.getSupportFragmentManager().findFragmentByTag(firstFragmentTag);
        if (null != downloadsFragment) {
            downloadsFragment.onThemeChanged(t);
        }
        FileManagerFragment fileManagerFragment = (FileManagerFragment)this.getSupportFragmentManager().findFragmentByTag(secondFragmentTag);
        if (null != fileManagerFragment) {
            fileManagerFragment.applyTheme(t);
        }
    }

    private void applyBackground(BoatTheme t) {
        if (null != rootView) {
            Drawable d = t.getDrawable(R.drawable.common_page_bg);
            // A bitmap background is tiled on both axes using the tile mode the theme stores as an
            // integer. Any other drawable type is used unchanged.
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable)d;
                int mode = t.getInteger(R.integer.common_page_bg_tile_mode);
                Shader.TileMode tileMode = ThemeManager.toTileMode(mode);
                bd.setTileModeXY(tileMode, tileMode);
                bd.setDither(false);
                rootView.setBackgroundDrawable(bd);
            } else {
                rootView.setBackgroundDrawable(d);
            }
        }
    }

    private void applyHeaderStyle(BoatTheme t) {
        if (null != rootView) {
            View headerView = rootView.findViewById(R.id.tabs_container);
            headerView.setBackgroundDrawable(t.getDrawable(R.drawable.title_tab_bar_bg));
            selectedTextColor = t.getColor(R.color.text_color_active_dark);
            // clearing the top alpha bit makes the unselected tab text half transparent
            unselectedTextColor = selectedTextColor & 0x7fffffff;
            updateTabColors();

            ImageView divider = (ImageView)headerView.findViewById(R.id.tabs_divider);
            divider.setImageDrawable(t.getDrawable(R.drawable.title_tab_divider));
        }
    }

    /**
     * Reads currentPage, so it must run after currentPage changes. The selected tab gets the full
     * color and the selected background, and the other tab gets the half-alpha color.
     */
    private void updateTabColors() {
        BoatTheme t = ThemeManager.getInstance().getCurrentTheme();
        if (currentPage == 0) {
            firstTab.setTextColor(selectedTextColor);
            firstTab.setBackgroundDrawable(t.getDrawable(R.drawable.title_tab_left_selected));
            secondTab.setTextColor(unselectedTextColor);
            secondTab.setBackgroundDrawable(t.getDrawable(R.drawable.title_tab_left));
        } else {
            firstTab.setTextColor(unselectedTextColor);
            firstTab.setBackgroundDrawable(t.getDrawable(R.drawable.title_tab_left));
            secondTab.setTextColor(selectedTextColor);
            secondTab.setBackgroundDrawable(t.getDrawable(R.drawable.title_tab_left_selected));
        }
    }

    private void applyPagerStyle(BoatTheme t) {
        if (null != rootView) {
            ImageView leftSide = (ImageView)rootView.findViewById(R.id.tabs_left_side);
            ImageView rightSide = (ImageView)rootView.findViewById(R.id.tabs_right_side);
            leftSide.setBackgroundDrawable(ThemeManager.applyTileMode(t.getDrawable(R.drawable.side_for_landscape_left)));
            rightSide.setBackgroundDrawable(ThemeManager.applyTileMode(t.getDrawable(R.drawable.side_for_landscape_right)));
            viewPager.setBackgroundDrawable(ThemeManager.applyTileMode(t.getDrawable(R.drawable.middle_for_landscape)));
        }
    }

    private void applyBottomBarStyle(BoatTheme t) {
        if (null != rootView) {
            View bottomBar = rootView.findViewById(R.id.download_page_bottom_bar);
            bottomBar.setBackgroundDrawable(t.getDrawable(R.drawable.dialog_buttons_container_full));
        }
    }

    /**
     * Lets the fragment on the current page set the labels and states of the shared bottom
     * buttons.
     */
    public void refreshCurrentFragment() {
        switch (currentPage) {
        case 0: {
            DownloadsFragment fragment = (DownloadsFragment)this.getSupportFragmentManager().findFragmentByTag(firstFragmentTag);
            fragment.updateDialogButtons(leftButton, rightButton);
            break;
        }
        case 1: {
            FileManagerFragment fragment = (FileManagerFragment)this.getSupportFragmentManager().findFragmentByTag(secondFragmentTag);
            fragment.setButtonStates(leftButton, rightButton);
            break;
        }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Logger.log("downloadpage", "DownloadPage.onDestroy");
        super.onDestroy();
        // Each dialog is dismissed if it is showing, and its reference is then dropped.
        if (null != menuDialog) {
            dismissMenuDialog();
            menuDialog = null;
        }
        if (null != alertDialog) {
            dismissAlertDialog();
            alertDialog = null;
        }
        // Unregistering keeps later theme changes from calling applyTheme on this destroyed
        // activity.
        ThemeManager.getInstance().removeListener(this);
        Browser.releaseIab(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tabs_first: {
            switchPage(0, true);
            break;
        }
        case R.id.tabs_second: {
            switchPage(1, true);
            break;
        }
        case R.id.dialog_btn_left: {
            // left is quit
            finish();
            break;
        }
        // The action depends on the visible page and is handed to that page's fragment.
        case R.id.dialog_btn_right: {
            // right is clear history or create folder
            if (0 == currentPage) {
                DownloadsFragment fragment = (DownloadsFragment)this.getSupportFragmentManager().findFragmentByTag(firstFragmentTag);
                fragment.showClearAllDialog();
            } else if (1 == currentPage) {
                FileManagerFragment fragment = (FileManagerFragment)this.getSupportFragmentManager().findFragmentByTag(secondFragmentTag);
                fragment.showNewFolderDialog();
            }
            break;
        }
        }
    }

    /**
     * Values of page other than 0 and 1 are ignored. For page 1, a single String in args, such as
     * switchPage(1, true, "some/dir"), is kept in pendingArgument until onPageSelected hands it to
     * refreshPath. Any other number of args leaves pendingArgument unchanged.
     */
    void switchPage(int page, boolean animate, Object... args) {
        // Returns early when called before initViews has found the pager.
        if (null == viewPager) return;

        switch (page) {
        case 0: {
            viewPager.setCurrentItem(page, animate);
            break;
        }
        case 1: {
            if (null != args && 1 == args.length) {
                pendingArgument = (String)args[0];
            }
            viewPager.setCurrentItem(page, animate);
            break;
        }
        }
    }

    public void setFirstFragmentTag(String tag) {
        this.firstFragmentTag = tag;
    }

    public void setSecondFragmentTag(String tag) {
        this.secondFragmentTag = tag;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.log("downloadpage", "onPageSelected, position=" + position);
        // currentPage is updated first because updateTabColors and refreshCurrentFragment both
        // read it.
        currentPage = position;
        updateTabColors();
        refreshCurrentFragment();

        if (1 == position) {
            FileManagerFragment fragment = (FileManagerFragment)this.getSupportFragmentManager().findFragmentByTag(secondFragmentTag);
            // Passes the path stored by switchPage, or null when none was given, and then clears
            // it so that a later return to this tab does not reuse it.
            fragment.refreshPath(pendingArgument);
            pendingArgument = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (currentPage) {
        case 0: {
            DownloadsFragment fragment = (DownloadsFragment)this.getSupportFragmentManager().findFragmentByTag(firstFragmentTag);
            // Short-circuit evaluation gives the fragment the key first, and the activity's
            // default handling runs only when the fragment returns false.
            handled = fragment.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            break;
        }
        case 1: {
            FileManagerFragment fragment = (FileManagerFragment)this.getSupportFragmentManager().findFragmentByTag(secondFragmentTag);
            handled = fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            break;
        }
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (currentPage) {
        case 0: {
            DownloadsFragment fragment = (DownloadsFragment)this.getSupportFragmentManager().findFragmentByTag(firstFragmentTag);
            // Mirrors onKeyDown: the current page's fragment sees the key-up first, and
            // super.onKeyUp runs only when the fragment returns false.
            handled = fragment.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
            break;
        }
        case 1: {
            FileManagerFragment fragment = (FileManagerFragment)this.getSupportFragmentManager().findFragmentByTag(secondFragmentTag);
            handled = fragment.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
            break;
        }
        default:
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onThemeChanged(BoatTheme t) {
        applyTheme(t);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * A single Toast is created once and then reused, so a new message replaces the text of the
     * previous one instead of creating another toast.
     */
    public void showToast(String msg) {
        if (null == toast) {
            toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }

    /**
     * Posts a code 2 message with the given params after 100 ms unless one is already pending. It
     * returns false when a request is already queued, so at most one menu dialog request waits at
     * a time.
     */
    public boolean queueMenuDialog(ProgressParams params) {
        if (!handler.hasMessages(2)) {
            Message msg = handler.obtainMessage(2, params);
            handler.sendMessageDelayed(msg, 100);
            return true;
        }
        return false;
    }

    /**
     * When the menu dialog is showing and no refresh is pending, this posts code 4 after 100 ms.
     * When the dialog is not showing, it removes any queued code 2 show requests instead.
     */
    public void refreshMenuDialog() {
        if (!handler.hasMessages(4)) {
            if (PopupDialog.isDialogShowing(menuDialog)) {
                Message msg = handler.obtainMessage(4);
                handler.sendMessageDelayed(msg, 100);
            } else {
                while (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }
            }
        }
    }

    final void dismissMenuDialog() {
        if (PopupDialog.isDialogShowing(menuDialog)) {
            menuDialog.dismiss();
        }
    }

    /**
     * Same scheme as queueMenuDialog, using code 1 with DialogParams. Returns true only when the
     * request was queued.
     */
    public boolean queueAlertDialog(DialogParams params) {
        if (!handler.hasMessages(1)) {
            Message msg = handler.obtainMessage(1, params);
            handler.sendMessageDelayed(msg, 100);
            return true;
        }
        return false;
    }

    /**
     * Same scheme as refreshMenuDialog: posts code 3 while the alert dialog is showing, and
     * otherwise drops pending code 1 requests.
     */
    public void refreshAlertDialog() {
        if (!handler.hasMessages(3)) {
            if (PopupDialog.isDialogShowing(alertDialog)) {
                Message msg = handler.obtainMessage(3);
                handler.sendMessageDelayed(msg, 100);
            } else {
                while (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
            }
        }
    }

    final void dismissAlertDialog() {
        if (PopupDialog.isDialogShowing(alertDialog)) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and is matched by activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
