/*
 * Hosts three pages in a ComboViewPager (bookmarks at index 0, history at 1, offline at 2) and
 * mirrors the selected one in three tab images, a title and a shared content container. Each
 * page's fragment registers itself by tag through setBookmarkPage, setAdPage or setPageThree. The
 * activity keeps those references and routes key events, native ads, context-menu refreshes and
 * folder actions to whichever page is current. Selecting a page swaps that fragment's bar or root
 * view into contentContainer. It also runs a banner ad, native ads through NativeAdManager and
 * popups through PopupManager, gated by the paused and destroyed flags that the lifecycle methods
 * keep.
 */
package com.sollato.tablet.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.ads.BoatConfigFetcher;
import com.sollato.tablet.ads.NativeAdManager;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.firefoxsync.FirefoxSyncService;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeChangeListener;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.ComboViewPager;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupManager;
import com.sollato.tablet.widget.ProgressParams;
import com.facebook.ads.NativeAd;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class ComboActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ThemeChangeListener {
    /**
     * The history page's fragment, found by tag in setAdPage; null until it registers, which
     * onPageSelected and the forwarding methods check.
     */
    private HistoryFragment adPage;

    /**
     * Message code that updatePageSelection posts to handler.
     */
    private static final int PAGE_MSG = 0;

    private ImageView tabOne;
    private ImageView tabTwo;
    private ImageView tabThree;
    private LinearLayout headerLayout;
    /**
     * True when launched with Intent.ACTION_INSERT; then the header is hidden, the bookmarks tab
     * gets its short title and shouldShowBanner returns false.
     */
    private boolean addBookmarkMode;
    /**
     * Shows, and schedules dismissal of, dialogs, progress dialogs and toasts keyed by string
     * tokens; nulled in onDestroy, which every token method checks.
     */
    private PopupManager bookmarkPopup;
    private Tracker tracker;
    /**
     * Set in onCreate from BrowserUtils.isFacebookInstalled; when true, shouldShowBanner returns
     * false.
     */
    private boolean adsDisabled;
    /**
     * Requests native ads for the bookmarks and history pages; cleared and nulled in onDestroy.
     */
    private NativeAdManager autoPager;
    private LinearLayout adContainer;
    /**
     * The banner currently built, or null; hideBanner destroys and nulls it so the next showBanner
     * builds a fresh one.
     */
    private View adView;
    /**
     * Display size in pixels as Browser computes it, read in onCreate and recomputed on each
     * configuration change.
     */
    protected int screenWidth;
    protected int screenHeight;
    ComboViewPager pager;
    private View bottomBar;
    private TextView actionButton;
    private TextView titleText;
    private ViewGroup contentContainer;
    /**
     * The page view currently inside contentContainer, replaced by showPage.
     */
    View currentView;
    private PagerAdapterWithTabs pagerAdapter;
    private BookmarksFragment bookmarkPage;
    /**
     * -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, used for every page view added to
     * contentContainer.
     */
    private ViewGroup.LayoutParams fullWidthParams = new ViewGroup.LayoutParams(-1, -2);
    private OfflinePageFragment pageThree;
    /**
     * Starts true, so handleItemTouch and handleItemSelect refuse popups until the first onResume.
     */
    private boolean paused = true;
    private boolean destroyed = false;
    /**
     * Set when a context menu is built and cleared by refreshCurrentPage, so onWindowFocusChanged
     * can also trigger a refresh.
     */
    private boolean contextMenuOpen = false;

    /**
     * Receives the PAGE_MSG posts that updatePageSelection sends.
     */
    private Handler handler = new ComboPagerHandler(this);

    /**
     * Builds the views, registers the three page classes with the adapter and picks the starting
     * page from the "page" extra. It then sets up the banner and native ads, applies the theme and
     * starts restore, sync and billing setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        Display display;

        super.onCreate(savedInstanceState);
        Logger.debug("combo", "--- CombinedActivity onCreate---");
        BaseActivity.initBrowserState(this);

        display = getWindowManager().getDefaultDisplay();
        screenWidth = Browser.displayWidth(display);
        screenHeight = Browser.displayHeight(display);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered here and removed in onDestroy, so theme changes reach onThemeChanged for the
        // activity's whole life.
        ThemeManager.getInstance().addListener(this);

        setContentView(R.layout.combo_activity);

        headerLayout = (LinearLayout) findViewById(R.id.header);
        actionButton = (TextView) findViewById(R.id.back_button);
        actionButton.setText(R.string.menu_button_bookmark);
        actionButton.setOnClickListener(this);
        actionButton.bringToFront();
        titleText = (TextView) findViewById(R.id.title_view);
        pager = (ComboViewPager) findViewById(R.id.combo_pager);
        bottomBar = findViewById(R.id.menu_bottom_bar);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        intent = getIntent();
        Bundle arguments = intent == null ? null : intent.getExtras();
        // The starting page index; an extra page=1 opens the history page, while no intent or no
        // extras opens bookmarks at 0.
        int page = arguments == null ? 0 : arguments.getInt("page", 0);
        pagerAdapter = new PagerAdapterWithTabs(this, pager, getSupportFragmentManager());
        Resources res = getResources();
        addBookmarkMode = intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_INSERT);
        // Pages are added in the order the index checks throughout this class rely on: 0
        // bookmarks, 1 history, 2 offline.
        pagerAdapter.addPage(BookmarksFragment.class, null, addBookmarkMode ? res.getString(R.string.title_bookmarks_short) : res.getString(R.string.title_bookmarks), R.drawable.ic_tab_menu_combo_bookmark);
        // The fresh offline icon is chosen only while the settings flag is set. The flag is
        // cleared further down, and onPageSelected swaps in the plain icon once page 2 is chosen.
        int toolbarButtom = BrowserSettings.getInstance().isOfflineGuideInCombo(this) ? R.drawable.ic_tab_menu_combo_offline_fresh : R.drawable.ic_tab_menu_combo_offline;
        pagerAdapter.addPage(HistoryFragment.class, null, res.getString(R.string.url_history), R.drawable.ic_tab_menu_combo_history);
        pagerAdapter.addPage(OfflinePageFragment.class, null, res.getString(R.string.quick_web), toolbarButtom);
        // The start page is set before this activity becomes the listener, so this selection does
        // not reach onPageSelected. Showing the page's view is left to the registration path
        // through updatePageSelection.
        pager.setCurrentItem(page);
        pager.setOnPageChangeListener(this);
        tabOne = (ImageView) findViewById(R.id.menu_bar_tab_one);
        tabOne.setOnClickListener(this);
        tabTwo = (ImageView) findViewById(R.id.menu_bar_tab_two);
        tabTwo.setOnClickListener(this);
        tabThree = (ImageView) findViewById(R.id.menu_bar_tab_three);
        tabThree.setOnClickListener(this);
        tabThree.setImageResource(toolbarButtom);

        // Sets the title for the start page now, since no scroll callback has run yet; an empty
        // title leaves the layout's text in place.
        CharSequence title = pagerAdapter.getPageTitle(page);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (addBookmarkMode) {
            headerLayout.setVisibility(View.GONE);
        }
        bookmarkPopup = new PopupManager(this);

        adsDisabled = BrowserUtils.isFacebookInstalled(this);
        setupBanner();
        autoPager = new NativeAdManager(this, addBookmarkMode);
        // The page that opens first gets its native ad requested with 0 and the other with 5000.
        // For example, page 1 or 2 requests the history ad at 0 and the bookmark ad at 5000; any
        // other value does the reverse.
        switch (page) {
            case 1:
                autoPager.requestBookmarkAd(5000);
                autoPager.requestHistoryAd(0);
                break;
            case 2:
                autoPager.requestBookmarkAd(5000);
                autoPager.requestHistoryAd(0);
                break;
            default:
                autoPager.requestBookmarkAd(0);
                autoPager.requestHistoryAd(5000);
                break;
        }
        applyCurrentTheme();
        Logger.info("combo", "launch combo activity for add bookmark=" + addBookmarkMode);
        DataService.autoRestoreIfNeeded(this);
        FirefoxSyncService.requestSyncIfStale(this);
        Browser.initIab(this);
        tracker = EasyTracker.getTracker();
        // Cleared after the icon was chosen above, so the fresh offline icon does not appear on
        // the next launch unless the flag is set again.
        BrowserSettings.getInstance().setOfflineGuideInCombo(this, false);
        // Logged only for a normal launch, not for the add-bookmark one.
        if (!addBookmarkMode)
            StatsReporter.logEvent(this, "enter_into_bookmark");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onActivityPaused(this);

        // paused starts true, so a pause that arrives before any resume only logs at verbose
        // level; StatsReporter is told of every pause regardless.
        if (paused) {
            Logger.verbose("combo", "CombinedActivity is already paused.");
            return;
        }
        Logger.debug("combo", "--- CombinedActivity onPause---");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.onActivityResumed(this);

        // Clearing paused lets handleItemTouch and handleItemSelect show popups again.
        paused = false;
        Logger.debug("combo", "--- CombinedActivity onResume---");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("combo", "--- CombinedActivity onDestroy---");
        // Set before the popups and ads are released, so addItem, removeItem and the handle
        // methods refuse work from here on.
        destroyed = true;
        // Unregisters the listener added in onCreate, so ThemeManager stops calling this activity.
        ThemeManager.getInstance().removeListener(this);
        if (adContainer != null) {
            hideBanner();
        }
        if (bookmarkPopup != null) {
            bookmarkPopup.dismissAll();
            // Nulled so addItem and the other token methods return early instead of reaching a
            // dismissed manager.
            bookmarkPopup = null;
        }
        if (autoPager != null) {
            autoPager.clearAll();
            autoPager = null;
        }
        WebViewTimersManager.disableBookmarkAds();
        // Pairs with Browser.initIab in onCreate.
        Browser.releaseIab(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Display display;
        super.onConfigurationChanged(newConfig);

        if (adContainer != null) {
            // When a banner should show, the old one is destroyed and a new one built, so the ad
            // size and the container height from R.dimen.tabAdHeight are read for the new
            // configuration. After hideBanner, adView is null, so the check below passes.
            boolean shouldAd = shouldShowBanner();

            if (shouldAd) {
                hideBanner(); // remove it first

                if (adView == null || (adView != null && adView.getParent() == null)) {
                    showBanner();
                }
            }
        }

        display = getWindowManager().getDefaultDisplay();
        screenWidth = Browser.displayWidth(display);
        screenHeight = Browser.displayHeight(display);
        // Runs after the sizes are updated, so overriders of onThemeReset see the new screenWidth
        // and screenHeight.
        onThemeReset(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        this.contextMenuOpen = true;
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Reloads the page now shown once the menu closes.
        refreshCurrentPage();
    }

    /**
     * Refreshes only the page now shown, and skips it if that fragment has not registered.
     * Clearing contextMenuOpen afterwards stops onWindowFocusChanged from running it again for the
     * same menu.
     */
    private void refreshCurrentPage() {
        switch (pager.getCurrentItem()) {
            case 0:
                if (bookmarkPage != null) {
                    bookmarkPage.refreshActivityToolbar();
                }
                break;
            case 1:
                if (adPage != null) {
                    adPage.reloadHistory();
                }
                break;
            case 2:
                if (pageThree != null) {
                    pageThree.onClearAllRequested();
                }
                break;
        }
        this.contextMenuOpen = false;
    }

    protected void onThemeReset(BoatTheme newTheme) {
        // Empty hook for subclasses.
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the bookmarks page the fragment sees each key event first and consumes it by
        // returning true; otherwise normal dispatch runs.
        if (pager.getCurrentItem() == 0)
            return bookmarkPage.handleEnterKey(event) || super.dispatchKeyEvent(event);
        else
            return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On SDK 7 and lower, focus coming back while contextMenuOpen is set also refreshes the
        // page.
        if (BrowserUtils.isSdkAtMost7() && contextMenuOpen && hasFocus) {
            refreshCurrentPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-downs go to the bookmarks fragment on page 0 and the history fragment on page 1. The
        // activity's default handling runs only when that fragment returns false, and the offline
        // page gets no routing.
        if (pager.getCurrentItem() == 0) {
            return this.bookmarkPage.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } else if (pager.getCurrentItem() == 1) {
            return this.adPage.onKeyDownEvent(keyCode, event) || super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown for key-ups.
        if (pager.getCurrentItem() == 0) {
            return this.bookmarkPage.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        } else if (pager.getCurrentItem() == 1) {
            return this.adPage.onKeyUpEvent(keyCode, event) || super.onKeyUp(keyCode, event);
        } else
            return super.onKeyUp(keyCode, event);
    }

    public void applyCurrentTheme() {
        BoatTheme t = ThemeManager.getInstance().getCurrentTheme();
        applyTheme(t);
    }

    /**
     * Drawables come from ThemeManager's current state, so newTheme itself is not read. Called
     * from onCreate and from each onThemeChanged.
     */
    public void applyTheme(BoatTheme newTheme) {
        ThemeManager themeMan = ThemeManager.getInstance();
        Drawable d = themeMan.getDrawable(R.drawable.bg_body_blank);
        contentContainer.setBackgroundDrawable(d);
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        d = themeMan.getDrawable(R.drawable.bg_toolbar);
        bottomBar.setBackgroundDrawable(d);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void enablePaging() {
        pager.lockTouch();
    }

    public void disablePaging() {
        pager.unlockTouch();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a scroll settles, updateTitleVisibility shows or hides the action button for the
        // page the pager landed on.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            updateTitleVisibility();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any drag with a nonzero pixel offset hides the action button at once; the button's state
        // is decided again when the scroll goes idle.
        if (actionButton.getVisibility() == View.VISIBLE && positionOffsetPixels > 0) {
            actionButton.setVisibility(View.GONE);
        }
        // position is the leftmost visible page, so dragging from page 1 toward page 0 shows page
        // 0's title as soon as the drag starts. Dragging from 0 toward 1 keeps page 0's title
        // until the pager settles at 1.
        CharSequence title = pagerAdapter.getPageTitle(position);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * Registration can finish after the pager has already chosen a page, so each registration
     * retries the selection, which runs only while nothing is shown yet (currentView == null). The
     * pages register while the pager is being measured, so PAGE_MSG is posted rather than the
     * page's bar being added in the middle of that layout pass, which would leave it unmeasured.
     * On SDK 7 and lower it is posted with a 300 ms delay.
     */
    private void updatePageSelection() {
        if (BrowserUtils.isSdkAtMost7()) {
            handler.sendEmptyMessageDelayed(PAGE_MSG, 300);
        } else {
            handler.sendEmptyMessage(PAGE_MSG);
        }
    }

    /**
     * Marks the chosen tab, then shows that page's view: the bookmarks bottom bar, the history
     * header view or the offline root view. If that page's fragment has not registered yet, it
     * returns before touching the tabs.
     */
    @Override
    public void onPageSelected(int position) {
        View v;

        Logger.debug("combo", "onPageSelected page = " + position);
        v = null;
        switch (position) {
            case 0:
                if (bookmarkPage != null) {
                    tabOne.setBackgroundResource(R.drawable.bg_tab_selected);
                    tabOne.setSelected(true);
                    tabTwo.setBackgroundResource(0);
                    tabTwo.setSelected(false);
                    tabThree.setBackgroundResource(0);
                    tabThree.setSelected(false);
                    v = bookmarkPage.getBottomBar();
                } else
                    return;
                break;
            case 1:
                if (adPage != null) {
                    tabOne.setBackgroundResource(0);
                    tabOne.setSelected(false);
                    tabTwo.setBackgroundResource(R.drawable.bg_tab_selected);
                    tabTwo.setSelected(true);
                    tabThree.setBackgroundResource(0);
                    tabThree.setSelected(false);
                    v = adPage.getHeaderView();
                } else
                    return;
                break;
            case 2:
                if (pageThree != null) {
                    tabOne.setBackgroundResource(0);
                    tabOne.setSelected(false);
                    tabTwo.setBackgroundResource(0);
                    tabTwo.setSelected(false);
                    // Selecting the offline page replaces the fresh icon with the plain one.
                    tabThree.setImageResource(R.drawable.ic_tab_menu_combo_offline);
                    tabThree.setBackgroundResource(R.drawable.bg_tab_selected);
                    tabThree.setSelected(true);
                    v = pageThree.getRootView();
                } else
                    return;
                break;
        }
        showPage(currentView, v);
    }

    /**
     * Does nothing when v is null, which keeps the current view. Otherwise the container holds
     * only v afterwards.
     */
    private void showPage(View old, View v) {
        if (v != null) {
            contentContainer.removeAllViews();
            currentView = v;
            contentContainer.addView(v, fullWidthParams);
        }
    }

    /**
     * A tag with no matching fragment leaves pageThree null. The posted selection then lets the
     * current page be shown if it is this one.
     */
    public void setPageThree(String tag) {
        pageThree = (OfflinePageFragment) getSupportFragmentManager().findFragmentByTag(tag);
        updatePageSelection();
    }

    public void setBookmarkPage(String tag) {
        bookmarkPage = (BookmarksFragment) getSupportFragmentManager().findFragmentByTag(tag);
        updatePageSelection();
    }

    /**
     * An ad that arrives before the bookmarks fragment registers is not kept.
     */
    public void setBookmarkAd(NativeAd ad) {
        if (bookmarkPage != null) {
            bookmarkPage.setAd(ad);
        }
    }

    /**
     * Forwards only while the activity lives and the popup manager exists, so after onDestroy the
     * token is ignored.
     */
    public void addItem(String token) {
        if (!destroyed && bookmarkPopup != null) {
            bookmarkPopup.scheduleDismissDialog(token);
        }
    }

    public void removeItem(String token) {
        if (!destroyed && bookmarkPopup != null) {
            bookmarkPopup.scheduleDismissProgressDialog(token);
        }
    }

    /**
     * Returns false without showing anything when destroyed, paused or without a popup manager;
     * otherwise returns what showDialog reports.
     */
    public boolean handleItemTouch(String token, DialogParams p) {
        return !destroyed && !paused && bookmarkPopup != null ? bookmarkPopup.showDialog(token, p) : false;
    }

    public boolean handleItemSelect(String token, ProgressParams p) {
        return !destroyed && !paused && bookmarkPopup != null ? bookmarkPopup.showProgressDialog(token, p) : false;
    }

    /**
     * Unlike the two methods above, this does not check paused, so a toast can be requested
     * between onPause and onResume.
     */
    public boolean handleTextInput(String token, String input) {
        return !destroyed && bookmarkPopup != null ? bookmarkPopup.showToast(token, input) : false;
    }

    /**
     * Reached because onCreate registered this activity with ThemeManager.
     */
    @Override
    public void onThemeChanged(BoatTheme newTheme) {
        applyTheme(newTheme);
    }

    public void setAdPage(String tag) {
        adPage = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(tag);
        updatePageSelection();
    }

    public void setAdPageAd(NativeAd ad) {
        if (adPage != null) {
            adPage.setAd(ad);
        }

    }

    /**
     * False until the history fragment registers, then true while its edit dialog is showing.
     */
    public boolean isAdPageActive() {
        return adPage == null ? false : adPage.isEditDialogShowing();
    }

    /**
     * Ignored until the history fragment registers.
     */
    public void setAdPageDetails(String title, String url, boolean doSetupEditText) {
        if (adPage != null) {
            adPage.showEditDialog(title, url, doSetupEditText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Shows the action button only when the bookmarks fragment has registered, has a selected
     * folder and is the current page. Page 1, or no selected folder, hides it, and on page 2 its
     * visibility is left unchanged.
     */
    public void updateTitleVisibility() {
        if (bookmarkPage != null) {
            if (!bookmarkPage.hasSelectedFolder()) {
                if (actionButton.getVisibility() == View.VISIBLE) {
                    actionButton.setVisibility(View.GONE);
                }
            } else {
                switch (pager.getCurrentItem()) {
                    case 0:
                        if (actionButton.getVisibility() == View.GONE) {
                            actionButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (actionButton.getVisibility() == View.VISIBLE) {
                            actionButton.setVisibility(View.GONE);
                        }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The action button opens the bookmarks fragment's selected folder. Each tab image scrolls
        // the pager to its page with animation, which fires onPageSelected.
        if (v == actionButton) {
            if (bookmarkPage != null) {
                bookmarkPage.openSelectedFolder();
            }
        } else if (v == tabOne) {
            pager.setCurrentItem(0, true);
        } else if (v == tabTwo) {
            pager.setCurrentItem(1, true);
        } else if (v == tabThree) {
            pager.setCurrentItem(2, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Browser.handleActivityResult sees the result first. When it returns true the result
        // counts as consumed, and the superclass never sees it, so neither do the fragments.
        if (Browser.handleActivityResult(requestCode, resultCode, data))
            return;

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void sendAnalyticsEvent(String category, String action, String label, Long value) {
        // tracker is assigned in onCreate.
        tracker.sendEvent(category, action, label, value);
    }

    /**
     * Adds a banner when shouldShowBanner allows it and none is attached; otherwise removes any
     * banner. A non-null adView with no parent also goes through showBanner.
     */
    private void setupBanner() {
        boolean adsEnabled = shouldShowBanner();
        if (adsEnabled) {
            if (adView == null || (adView != null && adView.getParent() == null)) {
                showBanner();
            }
        } else if (adContainer != null) {
            hideBanner();
        }
    }

    private boolean shouldShowBanner() {
        // All four must hold: the remove-ads product not owned, not in add-bookmark mode,
        // adsDisabled false, and the online config's "bookmark_banner" nonzero. A missing key
        // counts as 0, so the banner is off by default.
        return !Browser.isProductOwned(Browser.removeAdsProduct) && !addBookmarkMode && !adsDisabled
                && BoatConfigFetcher.getInstance().getOnlineConfig().getInt("bookmark_banner", 0) != 0;
    }

    private void showBanner() {
        initBannerAds();
        // When adView is still null after initBannerAds, the container is left untouched.
        if (adView == null) {
            Logger.warn("combo", "init mAdView failed, skip");
            return;
        }

        WebViewTimersManager.checkTimersState();

        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(adView);
    }

    private void initBannerAds() {
        // Only platform 0 builds a view; any other value leaves adView as it was.
        int platform = BoatConfigFetcher.getInstance().getOnlineConfig().getInt("ad_bookmark_banner_platform", 0);
        switch (platform) {
            case 0:
                createAdView();
                setBannerHeight();
                break;
        }
    }

    private void createAdView() {
        AdView admobView;

        admobView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        admobView.setAdListener(new ComboAdListener(this));

        AdRequest adRequest = new AdRequest();
        // Requests live ads rather than test ads.
        adRequest.setTesting(false);
        admobView.loadAd(adRequest);
        adView = admobView;
    }

    private void setBannerHeight() {
        // getDimensionPixelOffset converts the dimension to whole pixels, truncating. The
        // container's existing layout params are reused with only the height changed.
        int bannerHeight = getResources().getDimensionPixelOffset(R.dimen.tabAdHeight);
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.height = bannerHeight;
        adContainer.setLayoutParams(layoutParams);
    }

    /**
     * Every caller checks adContainer for null first. The AdView is detached before it is
     * destroyed, and adView is nulled so the next showBanner builds a new view instead of reusing
     * a destroyed one.
     */
    private void hideBanner() {
        adContainer.removeAllViews();
        if (adView instanceof AdView) {
            ((AdView) adView).destroy();
        }
        adContainer.setVisibility(View.GONE);
        adView = null;
    }
}
