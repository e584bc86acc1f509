/*
 * Hosts the browser's overlay layer: the page progress bar, the gesture surface, the main and
 * quick-settings menus, a moving icon, an overlay button and a floating widget. onFinishInflate
 * configures the gesture surface and copies its thresholds into GestureManager's static fields.
 * init must then be called with the BrowserUi, because it supplies the controller, the
 * WebViewController and the activity that most later methods use. Finished gestures pass through
 * onGesturePerformed, which filters them, matches them against the gesture library and either runs
 * the single match or offers a choice popup. Menus and the overlay icon are inflated into this
 * layout on first use and reused afterwards.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.R;
import com.sollato.tablet.WebViewController;
import com.sollato.tablet.activity.BaseBrowserActivity;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.floatingwidget.BoatFloatingWidget;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.sidebar.SidebarPanel;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.PopupPanel;
import com.sollato.tablet.widget.PopupParams;

import java.util.ArrayList;

public class MyOverlayView extends RelativeLayout implements GestureOverlayView.OnGesturePerformedListener,
        View.OnClickListener {

    /**
     * activity, browserTab and browserController stay null until init runs.
     */
    BaseBrowserActivity activity;
    WebViewController browserTab;
    BrowserUi browserController;
    private BoatGestureOverlayView gestureOverlay;
    private GestureLibrary gestureLibrary;

    private PageProgressView progressView;

    /**
     * Starts yellow, but onFinishInflate replaces it with the night stroke colour; in this class
     * only getGestureColor reads it.
     */
    private int gestureColor = Color.YELLOW;
    private int thumbnailInset;

    /**
     * Progress-bar foregrounds for the two themes, loaded from ThemeManager at inflation and again
     * by refreshMenus; setNightMode picks one of them.
     */
    private Drawable nightDrawable, dayDrawable;

    /**
     * Both menus are null until first shown, and again after clearMenus.
     */
    private MainMenu mainMenu;
    private QuickSettingMenu quickSettingMenu;

    PopupPanel gesturePopup;

    BoatMovingIcon movingIcon;

    private BoatFloatingWidget floatingWidget;

    public MyOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyOverlayView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The overlay must exist in the inflated layout under this id, because every gesture
        // method below dereferences it.
        gestureOverlay = (BoatGestureOverlayView) findViewById(R.id.gestures_overlay);
        gestureOverlay.setGestureStrokeWidth(getResources().getDimension(R.dimen.gesture_stroke_width));
        gestureOverlay.setIsBackgroundView(true);

        // The same gestureBaseScore is also the minimum gesture length that onGesturePerformed
        // accepts.
        gestureOverlay.setGestureStrokeLengthThreshold(GestureManager.gestureBaseScore);
        // Copies the overlay's squareness and angle thresholds into GestureManager's shared static
        // fields, once for each inflation of this view.
        GestureManager.squarenessThreshold = gestureOverlay.getGestureStrokeSquarenessTreshold();
        GestureManager.angleThreshold = gestureOverlay.getGestureStrokeAngleThreshold();

        gestureColor = getResources().getColor(R.color.gesture_stroke_night);
        thumbnailInset = getResources().getDimensionPixelSize(R.dimen.thumbnail_Inset);

        loadThemeDrawables();
    }

    public void init(BrowserUi ui) {
        browserController = ui;
        // The order matters: the controller comes from the UI, and the activity comes from the
        // controller.
        browserTab = ui.getController();
        activity = browserTab.getActivity();

        progressView = (PageProgressView) this.findViewById(R.id.url_progressbar);

        // Gestures are registered here only when the setting is on; enableGestures and
        // disableGestures change that later.
        if (BrowserSettings.getInstance().isGestureEnabled())
            enableGestures();

        initFloatingWidget();
    }

    public void setProgress(int pg) {
        // Converts a 0 to 100 percentage to the 0 to 10000 scale PageProgressView uses, and turns
        // 0 or 100 and above into -1, which PageProgressView treats as hide. Example: 37 becomes
        // 3700 and is drawn over 37% of the bar's width, while 100 becomes -1 and the foreground
        // stops drawing.
        if (pg == 0 || pg >= 100) {
            pg = -1;
        } else {
            pg = (pg * 10000) / 100;
        }

        progressView.setProgress(pg);
    }

    public void setProgressVisible(boolean b) {
        progressView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setNightMode(boolean isNightMode) {
        // Requires init to have run, since floatingWidget is only set there.
        floatingWidget.setRefreshIcon(isNightMode);

        if (isNightMode)
            progressView.setImageDrawable(nightDrawable);
        else
            progressView.setImageDrawable(dayDrawable);
    }

    public void showMainMenu() {
        if (mainMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            inflater.inflate(R.layout.menu_browser, this, true);
            mainMenu = (MainMenu) this.findViewById(R.id.mainmenu_root);
        }

        // The layout params are rebuilt on every show so the top margin follows the title bar
        // height at that moment: below the bar when the UI is ready, and at the top edge
        // otherwise.
        if (mainMenu != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            if (browserController.isUiReady())
                lp.setMargins(0, browserController.getTitleBarHeight(), 0, 0);
            else
                lp.setMargins(0, 0, 0, 0);

            mainMenu.setLayoutParams(lp);

            mainMenu.show();
        }
    }

    public boolean isMainMenuShowing() {
        // Counts a menu that is animating as showing, unlike isMenuShowing.
        return mainMenu != null && (mainMenu.isAnimating() || mainMenu.isShowing());
    }

    public void setMainMenuEnabled(boolean enable) {
        // mainMenu is only set by showMainMenu, so call this after the menu has been shown once
        // and before clearMenus.
        mainMenu.setEnabled(enable);
    }

    public void showQuickSettings() {
        if (quickSettingMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            inflater.inflate(R.layout.menu_quick_controls, this, true);
            quickSettingMenu = (QuickSettingMenu) this.findViewById(R.id.quickcontrols_root);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A right margin of default_menu_width places the panel that far in from the right
            // edge.
            lp.setMargins(0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.default_menu_width), 0);
            quickSettingMenu.setLayoutParams(lp);
        }

        if (quickSettingMenu != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Same placement as the main menu, except that the top offset is read from the title
            // bar view's current height rather than from getTitleBarHeight.
            if (browserController.isUiReady()) {
                int offset = browserController.getTitleBar().getHeight();
                lp.setMargins(0, offset, getContext().getResources().getDimensionPixelSize(R.dimen.default_menu_width), 0);
            } else {
                lp.setMargins(0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.default_menu_width), 0);
            }

            quickSettingMenu.setLayoutParams(lp);

            quickSettingMenu.show();
        }
    }

    public boolean isQuickSettingsShowing() {
        return quickSettingMenu != null && (quickSettingMenu.isAnimating() || quickSettingMenu.isShowing());
    }

    public void setQuickSettingsEnabled(boolean enable) {
        if (quickSettingMenu != null) {
            quickSettingMenu.setEnabled(enable);
        }
    }

    public boolean isMenuShowing() {
        // Unlike isMainMenuShowing and isQuickSettingsShowing, a menu that is only animating does
        // not count here.
        return (quickSettingMenu != null && quickSettingMenu.isShowing())
                || (mainMenu != null && mainMenu.isShowing());
    }

    private void loadThemeDrawables() {
        ThemeManager tm = ThemeManager.getInstance();
        nightDrawable = tm.getDrawable(R.drawable.page_progress_fg_night);
        dayDrawable = tm.getDrawable(R.drawable.page_progress_fg_day);
    }

    public void refreshMenus() {
        // Reloads the progress drawables for the current theme; they reach the progress bar only
        // on the next setNightMode call.
        loadThemeDrawables();

        if (quickSettingMenu != null) {
            quickSettingMenu.applyTheme();
        }
        if (mainMenu != null) {
            mainMenu.refreshIcons();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every path ends in the inherited handling; these checks only decide whether the sidebar
        // gets a side effect first. Before init there is no controller, so nothing else happens.
        if (browserController == null)
            return super.onTouchEvent(ev);
        SidebarPanel sidebar = browserController.getSidebar();
        if (sidebar == null)
            return super.onTouchEvent(ev);
        // collapseIfExpanded runs first and may act on its own; when it returns true, the
        // animation check is skipped. The pending hide is applied only when the sidebar neither
        // collapsed nor is animating.
        if (sidebar.collapseIfExpanded() || sidebar.isSidebarAnimating()) {
            return super.onTouchEvent(ev);
        }

        // otherwise let the sidebar apply its pending change
        sidebar.applyPendingHide();
        return super.onTouchEvent(ev);
    }

    /**
     * Overlay button state. overlayIcon is created lazily by showOverlayIcon, iconAnimating stops
     * fadeOutOverlayIcon from starting a second fade, and overlayIconActive records which image is
     * shown.
     */
    ImageView overlayIcon = null;
    boolean iconAnimating = false;
    boolean overlayIconActive = false;

    public void showOverlayIcon(boolean highlight) {
        boolean forceSetImage = false;
        if (overlayIcon == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            inflater.inflate(R.layout.overlay_button, this, true);
            // The inflated button is looked up through the activity's window, not through this
            // view.
            overlayIcon = (ImageView) activity.findViewById(R.id.overlay_button);
            overlayIcon.setOnClickListener(new OverlayIconClickListener(this));

            // Forces the first image to be set even when highlight matches the initial false
            // state.
            forceSetImage = true;
        }
        if (highlight != overlayIconActive || forceSetImage) {
            overlayIconActive = highlight;
            if (overlayIconActive)
                overlayIcon.setImageResource(R.drawable.mobile_download_active);
            else
                overlayIcon.setImageResource(R.drawable.mobile_download);
        }
        if (overlayIcon.getVisibility() != View.VISIBLE) {
            // A fade still in progress is cleared before the icon is made visible again.
            if (iconAnimating)
                overlayIcon.clearAnimation();
            overlayIcon.setVisibility(View.VISIBLE);
        }
    }

    public boolean fadeOutOverlayIcon() {
        // Returns false and does nothing when there is no icon, when it is not visible, or when a
        // fade is already running. Otherwise it starts a 200 ms fade from opaque to transparent
        // and returns true; what happens at the end is left to OverlayIconFadeListener.
        if (overlayIcon == null || overlayIcon.getVisibility() != View.VISIBLE ||
                iconAnimating)
            return false;
        // fade out
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(200);
        alpha.setAnimationListener(new OverlayIconFadeListener(this));
        overlayIcon.clearAnimation();
        overlayIcon.startAnimation(alpha);
        return true;
    }

    public void enableGestures() {
        if (gestureLibrary == null) {
            // The library is fetched and loaded only while the field is null; later calls only
            // refresh the listener and the colours.
            gestureLibrary = GestureManager.getLibrary(activity);
            // if library fails to load, give up
            if (gestureLibrary.load() == false) {
                Logger.e("olay", "gesture load error");
                return;
            }
        }
        // Removing before adding keeps this view registered at most once, however often
        // enableGestures is called.
        gestureOverlay.removeOnGesturePerformedListener(this);
        gestureOverlay.addOnGesturePerformedListener(this);
        // With the trail setting on, strokes use the night colours; otherwise they use the day
        // colours.
        if (BrowserSettings.getInstance().isGestureTrail())
            applyNightGestureColors();
        else
            applyDayGestureColors();
    }

    public void disableGestures() {
        gestureOverlay.removeOnGesturePerformedListener(this);
    }

    public void applyNightGestureColors() {
        gestureOverlay.setGestureColor(activity.getResources().getColor(R.color.gesture_stroke_night));
        gestureOverlay.setUncertainGestureColor(activity.getResources().getColor(R.color.gesture_stroke_night_ambig));
    }

    public void applyDayGestureColors() {
        gestureOverlay.setGestureColor(activity.getResources().getColor(R.color.gesture_stroke_day));
        // The day scheme uses one colour for both certain and uncertain strokes.
        gestureOverlay.setUncertainGestureColor(activity.getResources().getColor(R.color.gesture_stroke_day));
    }

    public BoatGestureOverlayView getGestureOverlayView() {
        return gestureOverlay;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // The checks run in order: gestures blocked, no web view or text selection in progress,
        // gesture too short, then a bounding box GestureManager rejects. Each one returns before
        // recognition is attempted.
        if (browserController.isGestureBlocked())
            return;

        // ignore gestures without a web view or while selecting
        BoatWebView webView = browserTab.getCurrentWebView();
        if (webView == null || webView.isSelecting())
            return;

        Logger.e("gestures", "gesture.getLength() = " + gesture.getLength() + " box = " + gesture.getBoundingBox().toString());

        //insufficient gestures?
        if (gesture.getLength() < GestureManager.gestureBaseScore)
            return;

        //too small gestures?
        if (!GestureManager.isValidGestureRect(activity, gesture.getBoundingBox())) {
            return;
        }

        ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
        // The drawn stroke is cleared without animation as soon as recognition returns, before any
        // action runs.
        gestureOverlay.clear(false);
        if (predictions == null || predictions.size() <= 0)
            return;
        // Exactly one surviving entry runs at once, two or more open the chooser, and none does
        // nothing.
        ArrayList<GestureEntry> validPreds = GestureManager.filterPredictions(predictions);
        if (validPreds.size() == 1) {
            GestureManager.onGestureAction(activity, validPreds.get(0), browserTab, browserController);
        } else if (validPreds.size() > 1) {
            showGestureChoices(validPreds);
        }
    }

    /**
     * Reuses the bookmark-edit layout, with its title and folder list repurposed for the gesture
     * choices. The popup panel is created on first use and kept; each call gives it the new list.
     */
    private void showGestureChoices(ArrayList<GestureEntry> choices) {
        // A fresh content view and adapter are built on every call.
        LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.frag_bookmark_edit, null);
        TextView title = (TextView) content.findViewById(R.id.add_bkmk_title);
        title.setText(R.string.gesture_choices_title);
        ListView list = (ListView) content.findViewById(R.id.folder_chooser_list);
        GestureChoiceAdapter adapter = new GestureChoiceAdapter(this, choices);

        // divider and padding for the choice list
        list.setDivider(getContext().getResources().getDrawable(R.drawable.ic_list_divider));
        int pad = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_3);
        list.setPadding(pad, 0, pad, 0);
        
        list.setAdapter(adapter);
        list.setOnItemClickListener(new GestureChoiceClickListener(this, adapter));

        ThemeManager tm = ThemeManager.getInstance();
        list.setSelector(tm.getDrawable(R.drawable.list_item_selector));
        ThemeManager.setViewBackground(title, tm.getDrawable(R.drawable.tabwidget_ft_frame_holo));

        PopupParams params = new PopupParams();
        params.content = content;

        if (gesturePopup == null) {
            gesturePopup = new PopupPanel(this, params);
        } else {
            gesturePopup.setParams(params);
        }
        // Anchored to the bottom of this view with no offset.
        gesturePopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
    }

    public int getGestureColor() {
        return gestureColor;
    }

    public int getThumbnailInset() {
        return thumbnailInset;
    }

    public void hideOverlayWidgets() {
        // hideMovingIcon looks the icon up first if needed, so this also works before
        // showMovingIcon has ever run.
        hideMovingIcon();
        if (floatingWidget != null)
            floatingWidget.scheduleLayout();
    }

    public void clearMenus() {
        // Only drops the references; the next show call inflates and looks up a new menu.
        quickSettingMenu = null;
        mainMenu = null;
    }

    public void showMovingIcon() {
        ensureMovingIcon();
        movingIcon.show();
    }

    private void ensureMovingIcon() {
        // On first use only, this finds the icon in the layout, routes its clicks to onClick and
        // posts MovingIconPostRunnable to run later on this view's thread.
        if (movingIcon == null) {
            movingIcon = (BoatMovingIcon) findViewById(R.id.overlay_moving_icon);
            movingIcon.setOnClickListener(this);
            post(new MovingIconPostRunnable(this));
        }
    }

    private void hideMovingIcon() {
        ensureMovingIcon();
        movingIcon.hide();
    }

    private void initFloatingWidget() {
        // Called from init, so the widget receives the controller before the floating-widget
        // setting decides whether it is shown.
        floatingWidget = (BoatFloatingWidget) this.findViewById(R.id.floating_widget);
        floatingWidget.init(browserController);
        if (BrowserSettings.getInstance().isFloatingWidget(getContext()))
            showFloatingWidget();
    }

    public void showFloatingWidget() {
        floatingWidget.show();
    }

    public void hideFloatingWidget() {
        floatingWidget.hide();
    }

    public boolean getIsFloatingWidgetShowing() {
        return floatingWidget.isWidgetVisible();
    }

    @Override
    public void onClick(View v) {
        // While any popup is open, a click only dismisses popups; the moving icon's action runs
        // only when no popup is open.
        if (browserController.isPopupShowing())
            browserController.dismissPopups();
        else {
            switch (v.getId()) {
            case R.id.overlay_moving_icon:
                browserController.setTitleBarShown(true);
                browserTab.trackEvent("overlay", "fs titlebar icon", "click fs icon to show titlebar", -1L);
                break;
            }
        }

    }

    public void updateFloatingWidget(Tab tab) {
        // Inactive tabs are ignored, so only the active tab's state reaches the widget.
        if (tab.isActive())
            floatingWidget.updateTabState(tab);
    }

    public void pauseFloatingWidget() {
        floatingWidget.showEnterFullscreenIcon();
    }

    public void resumeFloatingWidget() {
        floatingWidget.showExitFullscreenIcon();
    }

    public void refreshFloatingWidget() {
        floatingWidget.updateNightModeIcon();
    }

    public void resetGestureState() {
        // Re-registers gestures, then forces the day colours regardless of the trail setting.
        enableGestures();
        applyDayGestureColors();
    }

    /**
     * Follows the active tab: its load progress, the floating widget's buttons and the main
     * menu's pages.
     */
    public void bindTab(Tab tab) {
        if (!tab.isActive()) {
            return;
        }
        // A tab that is not loading passes 100, which setProgress turns into -1, hiding the bar's
        // foreground.
        setProgress(tab.isLoading() ? tab.getProgress() : 100);
        updateFloatingWidget(tab);
        updateMainMenuTab(tab);
    }

    /** The progress bar shows only while the page loads. */
    public void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    public void hideMainMenu(boolean animate) {
        // Dismisses only a menu that exists and reports itself as showing.
        if (mainMenu != null && mainMenu.isShowing()) {
            mainMenu.dismiss(animate);
        }
    }

    public void hideQuickSettings(boolean animate) {
        if (quickSettingMenu != null && quickSettingMenu.isShowing()) {
            quickSettingMenu.dismiss(animate);
        }
    }

    public boolean isMenuAnimating() {
        return (mainMenu != null && mainMenu.isAnimating())
                || (quickSettingMenu != null && quickSettingMenu.isAnimating());
    }

    public void updateMainMenuTab(Tab tab) {
        if (mainMenu != null) {
            mainMenu.applyTab(tab);
        }
    }
}
