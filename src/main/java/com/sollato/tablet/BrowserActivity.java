package com.sollato.tablet;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.sollato.tablet.activity.BaseBrowserActivity;
import com.sollato.tablet.browser.SiteIconMapper;

/**
 * The launcher activity: the browser's main window. It builds the main controller and the tablet
 * UI and hands them every activity event: lifecycle, intents, keys, results and context menus.
 */
public class BrowserActivity extends BaseBrowserActivity {
    private MainController controller;
    private TabletUi ui;
    private boolean paused;
    private boolean exiting;
    /** Window height and visible height when the window got focus, keyboard hidden. */
    private int recordedHeight;
    private int recordedVisibleHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is loaded by the base class before any view reads it.
        super.onCreate(savedInstanceState);
        SiteIconMapper.getInstance().init(this);
        // The web-view timers start and stop cookie syncing through this instance.
        CookieSyncManager.createInstance(this);

        Intent intent = getIntent();
        boolean fromLauncher = intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        controller = new MainController(this, fromLauncher);
        ui = new TabletUi(this, controller);
        controller.setUiController(ui);
        ui.init();
        controller.onActivityCreate(savedInstanceState, intent);
    }

    /**
     * Keeps the newest intent, so getIntent() returns it afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        controller.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onBrowserStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        controller.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        controller.onBrowserStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        controller.releaseMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return controller.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controller.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        controller.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return controller.handleMenuItem(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        controller.resetContextState(menu);
    }

    /**
     * The window's size with the keyboard hidden is recorded, so a later layout can tell when the
     * keyboard covers part of it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decor = getWindow().getDecorView();
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            recordedHeight = decor.getHeight();
            recordedVisibleHeight = visible.height();
        }
    }

    public int getRecordedHeight() {
        return recordedHeight;
    }

    public int getRecordedVisibleHeight() {
        return recordedVisibleHeight;
    }

    /** The main controller. */
    public MainController getController() {
        return controller;
    }

    public BrowserController2 getSecondController() {
        return controller;
    }

    public TabController getTabController() {
        return controller;
    }

    /** The UI: title bar, tab strip, menus, dialogs. */
    public BrowserController getBrowserController() {
        return ui;
    }

    public BrowserUi getUi() {
        return ui;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Lets the controller force the paused state around a call and then put the old value back.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * Marks the browser as closing, so a second close request is ignored.
     */
    public void onCloseBrowser() {
        exiting = true;
    }

    /** True once the browser is closing or the activity is going away. */
    public boolean isShuttingDown() {
        return exiting || isFinishing() || isActivityDestroyed();
    }

    /** While the browser is starting, the menus take no commands. */
    public boolean isLaunchScreenShowing() {
        return controller == null || !controller.ready;
    }

    /** Pages load nothing more once the browser is closing. */
    public boolean isUrlLoadingBlocked() {
        return isShuttingDown();
    }

    /** Keys a page leaves unhandled are not taken as browser keys while closing. */
    public boolean isInputBlocked() {
        return isShuttingDown();
    }

    /** While closing, the web view no longer gives the title bar's editing precedence. */
    public boolean isInteractionBlocked() {
        return isShuttingDown();
    }

    /** True when the current tab is private. */
    public boolean isPrivateBrowsing() {
        return controller != null && controller.isCurrentTabNew();
    }

    /** True while menus, popups, a dialog or a custom view take the input. */
    public boolean isBusy() {
        return controller != null && !controller.isUiIdle();
    }
}
