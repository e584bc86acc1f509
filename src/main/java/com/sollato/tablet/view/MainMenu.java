/*
 * Builds a popup main menu whose items sit on swipeable pages in a ViewPager, with a page
 * indicator under it. When the layout finishes inflating, initViews inflates the three page
 * layouts, finds every item on them and routes all item clicks to onClick. onClick maps the
 * clicked view's id to one browser action and then reports a tracking event. One of two page
 * adapters is chosen by whether the current tab is a snapshot, and applyTab, applyTheme and
 * onConfigurationChanged keep that choice and the colours in step. A first-show hint icon and a
 * badge on the main page are driven by flags in BrowserSettings.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.TabInfo;
import com.sollato.tablet.activity.GestureActivity;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.cloudcenter.CloudCenterActivity;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;

import java.util.HashMap;

/**
 * The activity, controller and secondController fields used throughout come from the base menu
 * view, and this class listens for the clicks of every menu item.
 */
public class MainMenu extends BaseMenuView implements View.OnClickListener {

    /**
     * Its visibility is also read as state: onClick checks whether it is VISIBLE to decide whether
     * to ignore item clicks.
     */
    ImageView toolbarIcon;
    private ViewPager pager;
    CirclePageIndicator pageIndicator;

    /**
     * These three pages are inflated again on every initViews call, so after a configuration
     * change these fields hold new views and the old pages are no longer wired to this menu.
     */
    LinearLayout mainPage;
    LinearLayout toolsPage;
    LinearLayout overflowPage;

    /**
     * Only one of these adapters is on the pager at a time: the alternate one in snapshot mode and
     * the default one otherwise.
     */
    private DefaultMenuAdapter defaultAdapter;
    private AlternateMenuAdapter alternateAdapter;

    private TextView homeItem;
    private TextView newTabItem;
    private TextView newIncognitoItem;
    private TextView settingsItem;
    private TextView downloadItem;
    private TextView cloudCenterItem;
    private TextView shareItem;
    private TextView gestureItem;
    private TextView exitItem;

    private TextView screenshotItem;
    private TextView findOnPageItem;
    private TextView buyProItem;
    private TextView helpItem;
    private TextView offlineReadItem;
    private TextView translateItem;
    private TextView floatingTabItem;
    private TextView themeItem;
    private TextView scanBarcodeItem;
    private TextView clipperItem;

    /**
     * The overflow-page items use the same view ids as their main-page and tools-page twins, so
     * onClick's switch handles both copies in the same case.
     */
    private TextView tabletHomeItem;
    private TextView tabletNewTabItem;
    private TextView tabletNewIncognitoItem;
    private TextView tabletSettingsItem;
    private TextView tabletDownloadItem;
    private TextView goLiveItem;
    private TextView tabletScreenshotItem;
    private TextView tabletCloudCenterItem;
    private TextView tabletExitItem;

    /**
     * One badge image serves two states, the clipper guide and the buy-pro prompt;
     * updateBuyProBadge decides which image it shows, or hides it.
     */
    private ImageView buyProBadge;

    private Handler uiHandler = new MenuHandler(this);

    public MainMenu(Context context) {
        super(context);
    }

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * Runs on first inflation and again on each configuration change. It sets up the hint icon,
     * builds the pages and adapters, links the indicator to the pager, binds every item field and
     * listener, and ends by applying icons and theme.
     */
    private void initViews() {
        pageIndicator = (CirclePageIndicator) findViewById(R.id.menu_indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        BrowserSettings settings = BrowserSettings.getInstance();
        // The toolbar hint stays visible only while the first-show flag is set. onClick ignores
        // item clicks while it is visible outside snapshot mode, and dismiss clears the flag.
        // It is hidden here when the flag is already clear, and by dismiss when it clears the flag.
        if (!settings.isFirstShowMainMenu(activity)) {
            toolbarIcon.setVisibility(View.GONE);
        }

        // Pages are inflated with a null parent, so they are not yet part of this view's hierarchy
        // and must be searched through their own findViewById calls below.
        LayoutInflater inflater = LayoutInflater.from(activity);
        mainPage = (LinearLayout) inflater.inflate(R.layout.main_menu_page_main, null);
        toolsPage = (LinearLayout) inflater.inflate(R.layout.main_menu_page_tools, null);
        overflowPage = (LinearLayout) inflater.inflate(R.layout.main_menu_page_overflow, null);
        defaultAdapter = new DefaultMenuAdapter(this);
        alternateAdapter = new AlternateMenuAdapter(this);

        // The starting adapter follows the controller's current snapshot mode; applyTab switches
        // it later when a tab is applied.
        if (secondController.isSnapshotMode()) {
            pager.setAdapter(alternateAdapter);
        } else {
            pager.setAdapter(defaultAdapter);
        }

        // The page-change listener is set on the indicator, not the pager, before the indicator is
        // attached to the pager with setViewPager.
        pageIndicator.setOnPageChangeListener(new MenuPageChangeListener(this));
        pageIndicator.setViewPager(pager);

        // Each field is looked up on the page layout that holds it; looking it up on this menu
        // would fail because the pages are not attached here.
        homeItem = (TextView) mainPage.findViewById(R.id.menu_item_home);
        newTabItem = (TextView) mainPage.findViewById(R.id.menu_item_new_tab);
        newIncognitoItem = (TextView) mainPage.findViewById(R.id.menu_item_new_incognito);
        settingsItem = (TextView) mainPage.findViewById(R.id.menu_item_settings);
        downloadItem = (TextView) mainPage.findViewById(R.id.menu_item_download);
        gestureItem = (TextView) mainPage.findViewById(R.id.menu_item_gesture);
        shareItem = (TextView) mainPage.findViewById(R.id.menu_item_share);
        floatingTabItem = (TextView) mainPage.findViewById(R.id.menu_item_floating_tab);
        exitItem = (TextView) mainPage.findViewById(R.id.menu_item_exit);

        clipperItem = (TextView) mainPage.findViewById(R.id.menu_item_clipper);
        buyProItem = (TextView) mainPage.findViewById(R.id.menu_item_buy_pro);
        themeItem = (TextView) mainPage.findViewById(R.id.menu_item_theme);

        cloudCenterItem = (TextView) toolsPage.findViewById(R.id.menu_item_cloud);
        screenshotItem = (TextView) toolsPage.findViewById(R.id.menu_item_screenshot);
        findOnPageItem = (TextView) toolsPage.findViewById(R.id.menu_item_find_on_page);
        helpItem = (TextView) toolsPage.findViewById(R.id.menu_item_help);
        offlineReadItem = (TextView) toolsPage.findViewById(R.id.menu_item_offline);
        translateItem = (TextView) toolsPage.findViewById(R.id.menu_item_translate);
        scanBarcodeItem = (TextView) toolsPage.findViewById(R.id.menu_item_scan);

        // Same ids as the main-page items, but resolved on the overflow page, so these fields
        // point to separate TextViews.
        tabletHomeItem = (TextView) overflowPage.findViewById(R.id.menu_item_home);
        tabletNewTabItem = (TextView) overflowPage.findViewById(R.id.menu_item_new_tab);
        tabletNewIncognitoItem = (TextView) overflowPage.findViewById(R.id.menu_item_new_incognito);
        tabletSettingsItem = (TextView) overflowPage.findViewById(R.id.menu_item_settings);
        tabletDownloadItem = (TextView) overflowPage.findViewById(R.id.menu_item_download);
        goLiveItem = (TextView) overflowPage.findViewById(R.id.menu_item_go_live);
        tabletScreenshotItem = (TextView) overflowPage.findViewById(R.id.menu_item_screenshot);
        tabletCloudCenterItem = (TextView) overflowPage.findViewById(R.id.menu_item_cloud);
        tabletExitItem = (TextView) overflowPage.findViewById(R.id.menu_item_exit);

        buyProBadge = (ImageView) mainPage.findViewById(R.id.menu_item_buy_pro_badge);

        // Every item, on every page, shares this single listener; onClick tells them apart only by
        // view id.
        homeItem.setOnClickListener(this);
        newTabItem.setOnClickListener(this);
        newIncognitoItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        downloadItem.setOnClickListener(this);
        cloudCenterItem.setOnClickListener(this);
        findOnPageItem.setOnClickListener(this);
        gestureItem.setOnClickListener(this);
        screenshotItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        buyProItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        offlineReadItem.setOnClickListener(this);
        translateItem.setOnClickListener(this);
        floatingTabItem.setOnClickListener(this);
        themeItem.setOnClickListener(this);
        scanBarcodeItem.setOnClickListener(this);
        clipperItem.setOnClickListener(this);

        goLiveItem.setOnClickListener(this);
        tabletCloudCenterItem.setOnClickListener(this);
        tabletDownloadItem.setOnClickListener(this);
        tabletExitItem.setOnClickListener(this);
        tabletHomeItem.setOnClickListener(this);
        tabletNewTabItem.setOnClickListener(this);
        tabletNewIncognitoItem.setOnClickListener(this);
        tabletScreenshotItem.setOnClickListener(this);
        tabletSettingsItem.setOnClickListener(this);
        // Icons can only be applied after all item fields above have been assigned, so this call
        // must stay last.
        refreshIcons();
    }

    /**
     * Loads a fresh drawable for each item from the current resources, applies the background
     * theme, then sets each drawable as the item's top compound drawable. Public so icons can be
     * reapplied after the view is built.
     */
    public void refreshIcons() {
        final Drawable ic_main_menu_home = getResources().getDrawable(R.drawable.ic_main_menu_home);
        final Drawable ic_main_menu_new_tab = getResources().getDrawable(R.drawable.ic_main_menu_new_tab);
        final Drawable ic_main_menu_new_incognito_tab = getResources().getDrawable(R.drawable.ic_main_menu_new_incognito_tab);
        final Drawable ic_main_menu_settings = getResources().getDrawable(R.drawable.ic_main_menu_settings);
        final Drawable ic_main_menu_download = getResources().getDrawable(R.drawable.ic_main_menu_download);
        final Drawable ic_main_menu_cloud = getResources().getDrawable(R.drawable.ic_main_menu_cloud);
        final Drawable ic_main_menu_share = getResources().getDrawable(R.drawable.ic_main_menu_share);
        final Drawable ic_main_menu_gesture = getResources().getDrawable(R.drawable.ic_main_menu_gesture);
        final Drawable ic_main_menu_exit = getResources().getDrawable(R.drawable.ic_main_menu_exit);
        final Drawable ic_main_menu_screenshot = getResources().getDrawable(R.drawable.ic_main_menu_screenshot);
        final Drawable ic_main_menu_find = getResources().getDrawable(R.drawable.ic_main_menu_find);
        final Drawable ic_main_menu_help = getResources().getDrawable(R.drawable.ic_main_menu_help);
        final Drawable ic_main_menu_buy_pro = getResources().getDrawable(R.drawable.ic_main_menu_buy_pro);
        final Drawable ic_main_menu_offline_read = getResources().getDrawable(R.drawable.ic_main_menu_offline_read);
        final Drawable ic_main_menu_golive = getResources().getDrawable(R.drawable.ic_main_menu_golive);
        final Drawable ic_main_menu_translate = getResources().getDrawable(R.drawable.ic_main_menu_translate);
        final Drawable ic_main_menu_floating_tab = getResources().getDrawable(R.drawable.ic_main_menu_floating_tab);
        final Drawable ic_main_menu_theme = getResources().getDrawable(R.drawable.ic_main_menu_theme);
        final Drawable ic_main_menu_scan = getResources().getDrawable(R.drawable.ic_main_menu_scan);
        final Drawable ic_main_menu_enclipper = getResources().getDrawable(R.drawable.ic_main_menu_enclipper);

        // The overflow-page items get their drawables from separate getDrawable calls rather than
        // reusing the variables above, even where the resource id is the same.
        final Drawable ic_tablet_main_menu_cloud = getResources().getDrawable(R.drawable.ic_main_menu_cloud);
        final Drawable ic_tablet_main_menu_download = getResources().getDrawable(R.drawable.ic_main_menu_download);
        final Drawable ic_tablet_main_menu_home = getResources().getDrawable(R.drawable.ic_main_menu_home);
        final Drawable ic_tablet_main_menu_exit = getResources().getDrawable(R.drawable.ic_main_menu_exit);
        final Drawable ic_tablet_main_menu_new_tab = getResources().getDrawable(R.drawable.ic_main_menu_new_tab);
        final Drawable ic_tablet_main_menu_new_incognito = getResources().getDrawable(R.drawable.ic_main_menu_new_incognito_tab);
        final Drawable ic_tablet_main_menu_settings = getResources().getDrawable(R.drawable.ic_main_menu_settings);
        final Drawable ic_tablet_main_menu_screenshot = getResources().getDrawable(R.drawable.ic_main_menu_screenshot);

        // The theme is applied from the controller's snapshot mode, the same flag that picked the
        // pager adapter in initViews.
        applyTheme(secondController.isSnapshotMode());
        homeItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_home, null, null);
        newTabItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_new_tab, null, null);
        newIncognitoItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_new_incognito_tab, null, null);
        settingsItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_settings, null, null);
        downloadItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_download, null, null);
        cloudCenterItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_cloud, null, null);
        findOnPageItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_find, null, null);
        gestureItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_gesture, null, null);
        helpItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_help, null, null);
        exitItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_exit, null, null);
        buyProItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_buy_pro, null, null);
        screenshotItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_screenshot, null, null);
        shareItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_share, null, null);
        offlineReadItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_offline_read, null, null);
        translateItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_translate, null, null);
        floatingTabItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_floating_tab, null, null);
        themeItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_theme, null, null);
        scanBarcodeItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_scan, null, null);
        clipperItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_enclipper, null, null);
        // update buyProBadge after clipperItem done
        updateBuyProBadge();

        // The go-live item has no twin on another page and takes the drawable loaded with the
        // main-page icons.
        tabletCloudCenterItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_cloud, null, null);
        tabletDownloadItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_download, null, null);
        tabletExitItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_exit, null, null);
        goLiveItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_main_menu_golive, null, null);
        tabletHomeItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_home, null, null);
        tabletNewIncognitoItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_new_incognito, null, null);
        tabletNewTabItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_new_tab, null, null);
        tabletScreenshotItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_screenshot, null, null);
        tabletSettingsItem.setCompoundDrawablesWithIntrinsicBounds(null, ic_tablet_main_menu_settings, null, null);
    }

    @Override
    public void onClick(View v) {
        if (activity.isLaunchScreenShowing()) {
            return;
        }
        if (!secondController.isSnapshotMode() && toolbarIcon.getVisibility() == View.VISIBLE) {
            // Ignore clicks while the first-show hint is visible.
            return;
        }
        // The menu is dismissed before the action runs, and because dismiss clears the first-show
        // flag, any accepted click also ends the hint.
        dismiss(false);
        switch (v.getId()) {
            case R.id.menu_item_home:
                secondController.loadHomePage();
                // Every tracked menu event passes -1 as its value; only the category, action and
                // label strings differ between cases.
                secondController.trackEvent("Main menu", "home page", "click home page", Long.valueOf(-1));
                break;
            case R.id.menu_item_new_tab:
                activity.closeContextMenu();
                // A normal new tab opens the homepage from settings, while the incognito case
                // below opens the URL from BrowserUtils.getHomeUrl and passes true as the second
                // TabInfo argument.
                TabInfo info = new TabInfo(BrowserSettings.getInstance().getHomepage(), false);
                controller.openTab(info);
                secondController.trackEvent("Main menu", "new tab", "click new tab", Long.valueOf(-1));
                break;
            case R.id.menu_item_new_incognito:
                info = new TabInfo(BrowserUtils.getHomeUrl(), true);
                controller.openTab(info);
                secondController.trackEvent("Main menu", "new incognito tab", "click new incognito tab", Long.valueOf(-1));
                break;
            case R.id.menu_item_settings:
                secondController.openPreferences();
                secondController.trackEvent("Main menu", "setting", "click setting", Long.valueOf(-1));
                break;
            case R.id.menu_item_download:
                // The null is cast to Uri so the call resolves to the Uri overload of
                // openDownloads.
                secondController.openDownloads((Uri) null);
                secondController.trackEvent("Main menu", "download", "click download", Long.valueOf(-1));
                break;
            case R.id.menu_item_cloud:
                Intent cloudIntent = new Intent(activity, CloudCenterActivity.class);
                activity.startActivity(cloudIntent);
                secondController.trackEvent("Main menu", "cloud center", "click cloud center", Long.valueOf(-1));
                break;
            case R.id.menu_item_find_on_page:
                controller.showFindOnPage();
                secondController.trackEvent("Main menu", "find on page", "click find on page", Long.valueOf(-1));
                break;
            case R.id.menu_item_gesture:
                Intent gestureIntent = new Intent(activity, GestureActivity.class);
                activity.startActivity(gestureIntent);
                secondController.trackEvent("Main menu", "gesture", "click gesture", Long.valueOf(-1));
                break;
            case R.id.menu_item_screenshot:
                controller.takeScreenshot(controller.getCurrentView());
                secondController.trackEvent("Main menu", "screenshot", "click screenshot", Long.valueOf(-1));
                break;
            case R.id.menu_item_exit:
                // With the exit prompt setting on, the controller's exit dialog is shown instead
                // of exiting at once; the exit event is tracked in both branches.
                if (BrowserSettings.getInstance().isPromptWhenExit()) {
                    controller.showExitDialog();
                } else {
                    secondController.exit();
                }
                secondController.trackEvent("Main menu", "exit", "click exit", Long.valueOf(-1));
                break;
            case R.id.menu_item_help:
                secondController.openHelp(-1);
                secondController.trackEvent("Main menu", "help", "click help", Long.valueOf(-1));
                break;
            case R.id.menu_item_buy_pro:
                Browser.showStoreDialog(activity, Browser.premiumProduct);
                secondController.trackEvent("Main menu", "buy pro", "click buy pro", Long.valueOf(-1));
                break;
            case R.id.menu_item_share:
                // Sharing needs a current web view; when there is none nothing is shared, but the
                // share event is still tracked.
                BoatWebView webView = secondController.getCurrentWebView();
                if (webView != null) {
                    String url = webView.getUrl();
                    String title = webView.getTitle();
                    BrowserDb.shareContent(activity, url, title, activity.getString(R.string.share_via),
                            null, null);
                }

                secondController.trackEvent("Main menu", "share", "click share", Long.valueOf(-1));
                break;
            case R.id.menu_item_offline:
                // On SDK 19 and above only a toast is shown and the case breaks early, so no
                // offline-read event is tracked there.
                if (BrowserUtils.isSdkAtLeast19()) {
                    secondController.showToast(R.string.offline_read_not_supported, 0);
                    break;
                }
                secondController.openOfflineReading();
                secondController.trackEvent("Main menu", "offline read", "click offline read", Long.valueOf(-1));
                break;
            case R.id.menu_item_translate:
                secondController.translatePage();
                secondController.trackEvent("Main menu", "translate page", "click translate page", Long.valueOf(-1));
                break;
            case R.id.menu_item_go_live:
                // Go live asks the current tab to load the URL it is already on.
                Tab t = secondController.getCurrentTab();
                t.loadUrl(t.getCurrentUrl(), null);
                secondController.trackEvent("Main menu", "go live", "click go live", Long.valueOf(-1));
                break;
            case R.id.menu_item_floating_tab:
                secondController.onFloatingTab(secondController.getCurrentTab());
                secondController.trackEvent("Main menu", "floating tab", "click floating tab", Long.valueOf(-1));
                break;
            case R.id.menu_item_theme:
                secondController.showThemes();
                secondController.trackEvent("Main menu", "theme", "click theme", Long.valueOf(-1));
                break;
            case R.id.menu_item_scan:
                controller.scanBarcode();
                secondController.trackEvent("Main menu", "scan barcode", "click scan barcode", Long.valueOf(-1));
                // Scanning is reported twice: once through trackEvent and once to StatsReporter
                // with a state property of show.
                HashMap<String, String> props = new HashMap<String, String>();
                props.put("state", "show");
                StatsReporter.reportEvent(activity, "scan_qr_code", props);
                break;
            case R.id.menu_item_clipper:
                secondController.startEnClipper();
                // Clearing the clipper guide flag before updateBuyProBadge lets the badge switch
                // to the buy-pro image or hide, since the guide no longer keeps it visible.
                BrowserSettings.getInstance().setEnclipperGuide(activity, false);
                updateBuyProBadge();

                HashMap<String, String> clipperProperty = new HashMap<String, String>();
                clipperProperty.put("state", "show");
                StatsReporter.reportEvent(activity, "en_clipper", clipperProperty);

                secondController.trackEvent("Main menu", "enclipper", "click clipper", Long.valueOf(-1));
                break;
        }
    }

    /**
     * The flag picks the inverted menu background when true; the indicator colour comes from the
     * ThemeManager and does not depend on the flag.
     */
    final void applyTheme(boolean incognito) {
        ThemeManager tm = ThemeManager.getInstance();
        int bgDrawable = incognito ? R.drawable.menu_dialog_bg_inverted : R.drawable.menu_dialog_bg;
        setBackgroundDrawable(tm.getDrawable(bgDrawable));
        int color = tm.getColor(R.color.menu_pager_indicator_bg);
        pageIndicator.setBackgroundColor(color);
    }

    /**
     * Syncs the menu with a tab: chooses the adapter by tab.isSnapshot(), points the indicator at
     * the pager's current page and refreshes it, hides the indicator for snapshots, and reapplies
     * the background.
     */
    public void applyTab(Tab tab) {
        // Setting the adapter again would take the pager back to its first page, also while it
        // settles on the page just swiped to.
        if (tab.isSnapshot() && pager.getAdapter() != alternateAdapter)
            pager.setAdapter(alternateAdapter);
        else if (!tab.isSnapshot() && pager.getAdapter() != defaultAdapter)
            pager.setAdapter(defaultAdapter);
        // The indicator is moved to whatever page the pager is on, which after a fresh adapter is
        // the first page, and is then told to redraw its page count.
        pageIndicator.setCurrentItem(pager.getCurrentItem());
        pageIndicator.notifyDataSetChanged();
        pageIndicator.setVisibility(tab.isSnapshot() ? View.GONE : View.VISIBLE);
        applyTheme(tab.isSnapshot());
    }

    @Override
    public void show() {
        updateBuyProBadge();

        super.show();
    }

    @Override
    public void dismiss(boolean immediate) {
        BrowserSettings settings = BrowserSettings.getInstance();
        if (settings.isFirstShowMainMenu(activity) && !secondController.isSnapshotMode()) {
            // Clear the first-show hint once the menu has been used.
            settings.setFirstShowMainMenu(activity, false);
            toolbarIcon.setVisibility(View.GONE);
        }
        super.dismiss(immediate);
    }

    /**
     * Shows the badge when either the clipper guide flag or the buy-pro check is true, and hides
     * it otherwise. When both are true the buy-pro image is set last and wins: guide true and
     * buy-pro true gives the buy-pro badge, guide true alone gives the new badge.
     */
    private void updateBuyProBadge() {
        boolean clipperGuide = BrowserSettings.getInstance().isEnclipperGuide(activity);
        boolean showBuyPro = com.sollato.tablet.enclipper.ClipUtils.shouldShowBuyProDialog(activity);
        if (clipperGuide || showBuyPro) {
            buyProBadge.setVisibility(View.VISIBLE);
            if (clipperGuide) {
                // reset to clipper badge
                buyProBadge.setImageResource(R.drawable.menu_badge_new);
            }
            if (showBuyPro) {
                buyProBadge.setImageResource(R.drawable.ic_main_menu_buy_pro_badge);
            }
        } else {
            buyProBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int width = activity.getResources().getDimensionPixelSize(R.dimen.menu_popup_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.menu_popup_height);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        pager.setLayoutParams(params);

        // initViews replaces the pages, adapters and item fields and re-reads the first-show flag,
        // so anything set on the old objects before this point does not carry over.
        initViews();

        defaultAdapter.notifyDataSetChanged();
        // initViews already set an adapter, but it is set again here from the current snapshot
        // mode after the default adapter has been notified.
        pager.setAdapter(secondController.isSnapshotMode() ? alternateAdapter : defaultAdapter);

        // The base class handles the configuration change only after this menu has been rebuilt.
        super.onConfigurationChanged(newConfig);
    }

}
