/*
 * Draws a movable stack of action buttons over the browser page: one primary button (action type
 * 0) that toggles the stack open and closed and can be dragged, plus secondary buttons that slide
 * out above it. Every button, the primary one included, comes from the rows of
 * BrowserDb.queryFloatingWidgets. init must run first, since it wires the controllers, builds the
 * buttons and posts the first display. Touch events on the primary button drive dragging, tap and
 * long press, and a long press opens a popup list of actions. Open state and a position per
 * orientation live in BrowserSettings, and animation callbacks from the buttons gate clicks and
 * relayout.
 */
package com.sollato.tablet.floatingwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.WebViewController;
import com.sollato.tablet.R;
import com.sollato.tablet.TabInfo;
import com.sollato.tablet.activity.BaseBrowserActivity;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.PopupPanel;
import com.sollato.tablet.widget.PopupParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, long-click and touch listener for its own buttons and as their animation
 * callback, so every button event returns to this one view.
 */
public class BoatFloatingWidget extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, WidgetAnimationCallback {
    
    BrowserUi uiController;
    WebViewController tabController;
    BaseBrowserActivity activity;
    /**
     * Created on first use and reused. Both runnables are posted on the primary button, and the
     * cancel helpers remove them from that same view.
     */
    private LongPressCheckRunnable longPressRunnable;
    private TapCheckRunnable tapRunnable = null;
    int resourceInt;
    private Drawable closedIcon;
    private Drawable openIcon;
    private Drawable exitFullscreenIcon;
    private Drawable enterFullscreenIcon;
    private Drawable reloadIcon;
    private Drawable stopIcon;
    private Drawable dayModeIcon;
    private Drawable nightModeIcon;
    /**
     * Buttons in database order. Lookups by action type go through findButton, which returns the
     * first match.
     */
    List<WidgetButton> buttons;
    
    /**
     * Count of show animations in progress, raised by onShowStart and lowered by onShowEnd. While
     * it is above zero, a click on the primary button is ignored.
     */
    private int animatingCount = 0;
    /**
     * lastX and lastY hold the raw screen point of the previous touch event, and downX and downY
     * hold the point of ACTION_DOWN. Raw coordinates are used because the widget itself moves
     * while it is dragged.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    /**
     * Set once a move passes the 10-pixel slop. While it is true, onLongClick does nothing, and
     * the release saves the new position.
     */
    private boolean dragging = false;
    /**
     * longPressFired is cleared on each press and by scheduleLongPress, and while it is true
     * ACTION_UP does not click. touchPressed marks a press that may still end as a click, and
     * cancelTapCheck clears it.
     */
    boolean longPressFired;
    boolean touchPressed;
    /**
     * Count of hide animations in progress. Primary clicks are ignored while it is above zero, and
     * layoutWidget runs when it falls back to zero.
     */
    private int layoutLockCount = 0;
    
    /**
     * Built once in showMenu and reused, while the popup panel itself is recreated on every
     * showMenu call.
     */
    private PopupParams popupContent;
    private PopupPanel popup;
    private View popupRoot;
    /**
     * Set true when the popup is shown. While it is true, moves do not drag the widget, and
     * dismissMenu has something to close.
     */
    boolean popupShowing;
    private ImageView arrowImage;

    public BoatFloatingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BoatFloatingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoatFloatingWidget(Context context) {
        super(context);
    }
    
    /**
     * Must run before any other call, because loadButtons and the click handlers read
     * tabController and activity, which are set here. The first show is posted to the parent's
     * queue, so it runs on a later pass of the UI thread rather than now. With no parent yet,
     * nothing is posted.
     */
    public void init(BrowserUi uiController) {
        this.uiController = uiController;
        tabController = this.uiController.getController();
        activity = tabController.getActivity();
        resourceInt = activity.getResources().getInteger(R.integer.number_of_int);
        
        loadButtons();
        
        ViewGroup p = (ViewGroup) getParent();
        if (p != null) {
            Runnable r = new ShowWidgetRunnable(this);
            p.post(r);
        }
    }
    
    /**
     * The alternate icons are cached first because the switch in addButton already swaps them in.
     * Then one button is created per database row, reading columns by index: 0 is the row id, 1
     * the action type and 2 the stack position. A null cursor or an empty result leaves the list
     * empty.
     */
    private void loadButtons() {
        
        closedIcon = getResources().getDrawable(R.drawable.ic_float_close_normal);
        openIcon = getResources().getDrawable(R.drawable.ic_float_open_normal);
        
        exitFullscreenIcon = getResources().getDrawable(R.drawable.ac_exit_fullscreen_normal);
        enterFullscreenIcon = getResources().getDrawable(R.drawable.ac_fullscreen_normal);
        reloadIcon = getResources().getDrawable(R.drawable.op_refresh_normal);
        stopIcon = getResources().getDrawable(R.drawable.op_stop_normal); 
        
        dayModeIcon = getResources().getDrawable(R.drawable.ac_dayswitch_normal);
        nightModeIcon = getResources().getDrawable(R.drawable.ac_nightswitch_normal);
        
        buttons = new ArrayList<WidgetButton>();
        
        Cursor c = BrowserDb.queryFloatingWidgets(activity.getContentResolver());
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Logger.e("bfw", "floating widget position === " + c.getInt(2));
                    Logger.e("bfw", "floating widget action id=== " + c.getInt(1));
                    addButton(new WidgetAction(c.getInt(0), c.getInt(1), c.getInt(2)));
                }while(c.moveToNext());
            }
            c.close();
        }
    }
    
    /**
     * Makes this widget every listener of the new button, then sets the button's starting state
     * from the current tab or the settings, according to its action type. Only type 0 gets a
     * long-click listener. Each button sits bottom-centred at bottom margin 0 and starts GONE.
     * show and setExpanded later lift it to its slot by changing that margin.
     */
    void addButton(WidgetAction info) {
        WidgetButton button = new WidgetButton(activity);
        button.setActionInfo(info);
        button.setOnClickListener(this);
        button.setImageDrawable(info.getIcon());
        button.setOnTouchListener(this);
        button.setListener(this);
        buttons.add(button);
        switch (info.getActionType()) {
        case 0: // floating widget
            button.setOnLongClickListener(this);
            break;
        case 7: // back
            Tab currenTab = tabController.getCurrentTab();
            // With no current tab, the button keeps its default enabled state.
            if(currenTab!= null) {
                button.setEnabled(currenTab.canGoBack());
            }
            break;
        case 8: // forward
            Tab currentTab = tabController.getCurrentTab(); 
            if(currentTab!= null) {
                button.setEnabled(currentTab.canGoForward());
            }
            break;
        case 13: // stop & refresh
            Tab refresh = tabController.getCurrentTab();
            if(refresh != null) {
                button.setImageDrawable(refresh.isLoading() ? stopIcon : reloadIcon);
            }
            break;
        case 14: // full screen
            button.setImageDrawable(uiController.isUiReady() ? exitFullscreenIcon : enterFullscreenIcon);
            break;
        case 15: // day/night mode
            button.setImageDrawable(BrowserSettings.getInstance().isDnMode() ? nightModeIcon : dayModeIcon); 
            break;
        default:
            break;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(button, params);
        button.setVisibility(View.GONE);
    }
    
    /**
     * Restores the stored state. If the stack was left open, every button is shown at once without
     * animation. Otherwise only the primary button appears.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        BrowserSettings settings = BrowserSettings.getInstance();
        if (settings.isFwSpread(mContext)) {
            setExpanded(false);
        } else {
            WidgetButton button = findButton(0);
            if (button != null) button.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Grows the widget to the full stack height before the buttons move out, so the raised buttons
     * stay inside its bounds. Every caller stores the open flag first, because getWidgetHeight
     * reads it. The primary button gets the close icon, every button including the primary is
     * shown, and a MakeRoomRunnable is posted.
     */
    void setExpanded(boolean animate) {
        int height = getWidgetHeight();
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)
            getLayoutParams();
        l.height = height;
        setLayoutParams(l);
        WidgetButton button = findButton(0);
        if (button != null) {
            button.setImageDrawable(closedIcon);
        }
        for (WidgetButton btn : buttons) {
            btn.show(animate);
        }
        scheduleLayout();
    }
    
    /**
     * Posts MakeRoomRunnable to the parent's queue. Without a parent, the request is dropped.
     */
    public void scheduleLayout() {
        ViewGroup p = (ViewGroup) getParent();
        if (p != null) {
            Runnable r = new MakeRoomRunnable(this);
            p.post(r);
        }
    }
    
    /**
     * When the stack is open, the buttons are also set GONE directly, with no animation. The
     * stored open flag is left as it is, so show can restore the stack later.
     */
    public void hide() {
        setVisibility(View.GONE);
        BrowserSettings settings = BrowserSettings.getInstance();
        if (settings.isFwSpread(mContext)) {
            for (WidgetButton btn : buttons) {
                btn.setVisibility(View.GONE);
            }
        }
    }
    
    public boolean isWidgetVisible() {
        return getVisibility() == View.VISIBLE;
    }
    
    /**
     * Gives the primary button the open icon and hides every secondary button with animation, then
     * stores the closed state.
     */
    private void collapse() {
        WidgetButton button = findButton(0);
        if (button != null) {
            button.setImageDrawable(openIcon);
        }
        for (WidgetButton btn : buttons) {
            if (btn.getActionInfo().isSecondary()) btn.hide(true);
        }
        BrowserSettings.getInstance().setFwSpread(activity, false);
    }

    /**
     * true shows the stop icon and false the reload icon, matching addButton, which shows stop
     * while the tab loads. Does nothing if no type 13 button exists.
     */
    public void setRefreshIcon(boolean isRefresh) {
        WidgetButton button = findButton(13);
        if (button != null) {
            button.setImageDrawable(isRefresh ? stopIcon : reloadIcon);
        }
    }

    /**
     * Only the primary button is handled here. Other buttons return false, so their normal click
     * handling runs. For the primary button the event is always consumed, so its click is raised
     * by hand on ACTION_UP through performClick. This happens only when the press was not a drag,
     * was not cancelled and did not fire a long press.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WidgetButton button = (WidgetButton) v;
        if(!button.getActionInfo().isPrimary()) {
            return false;
        }
        
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // dx and dy compare the previous event's position with the down point, because lastX and
        // lastY are only updated further down.
        int dx = (int) (lastX - downX);
        int dy = (int) (lastY - downY);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = x;
            lastY = y;
            downX = lastX;
            downY = lastY;
            
            longPressFired = false;
            touchPressed = true;
            if (tapRunnable == null) {
                tapRunnable = new TapCheckRunnable(this);
            }
            
            WidgetButton button2 = findButton(0);
            if (button2 != null) {
                // The tap check is posted on the primary button after the system tap timeout, and
                // cancelTapCheck removes it from that same view.
                button2.postDelayed(tapRunnable, ViewConfiguration.getTapTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // While the popup is open, the widget stays put and the move is not tracked.
            if(popupShowing) break;

            int moveX = x - lastX;
            int moveY = y - lastY;

            lastX = x;
            lastY = y;

            // drag slop is measured from the touch-down point
            if (!dragging && (Math.abs(dx) < 10) && (Math.abs(dy) < 10)) {
                break;
            }
            // Once past the slop, for example 12 pixels right of the down point, drag mode stays
            // on until release, so later small moves still move the widget. Pending tap and
            // long-press checks are dropped, and cancelTapCheck also clears touchPressed, so
            // ACTION_UP will not click.
            dragging = true;
            cancelTapCheck();
            cancelLongPressCheck();
            int height = uiController.getContentLayout().getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Margins count up from the bottom while screen y grows downward, so the y step is
            // subtracted. A finger moving down 20 pixels from bottomMargin 300 gives 280. The
            // bottom is clamped to the content layout height and the left to the display width.
            int bottomMargin = clampBottom(params.bottomMargin - moveY, height);
            int leftMargin = clampLeft(params.leftMargin + moveX,
                getDisplayWidth());
            // Dropping the right-edge rule lets leftMargin decide the horizontal position.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.bottomMargin = bottomMargin;
            params.leftMargin = leftMargin;
            setLayoutParams(params);
            break;
        // On cancel, cancelTapCheck clears touchPressed, so the shared ACTION_UP code below still
        // saves a drag but never clicks.
        case MotionEvent.ACTION_CANCEL:
            cancelTapCheck();
            cancelLongPressCheck();
            // fall through
        case MotionEvent.ACTION_UP:
            // The position is written to the settings only once, at the end of a drag.
            if (dragging) {
                dragging = false;
                saveWidgetPosition();
                v.setPressed(false);
            }
            if (touchPressed) {
                // If the long press has already fired, the release does not also click.
                if (!longPressFired) {
                    cancelLongPressCheck();
                    touchPressed = false;
                    WidgetButton button3 = findButton(0);
                    if (button3 != null) {
                        button3.performClick();
                    }
                }
                cancelTapCheck();
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popup != null) {
            popup.dismiss();
        }
        layoutWidget();
        scheduleLayout();
    }
    
    /**
     * Reads the position saved for the current orientation, where -1 in either value means none
     * was saved. A saved position is clamped to the current display size before use. Without one,
     * the widget goes to the right edge, with the margin dimension clamped as its bottom margin
     * and leftMargin set to the display width minus the widget width.
     */
    final void layoutWidget() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
            getLayoutParams();
        int left = -1;
        int bottom = -1;
        BrowserSettings settings = BrowserSettings.getInstance();
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            left = settings.getFwLandLeft(activity);
            bottom = settings.getFwLandBottom(activity);
        } else {
            left = settings.getFwPortLeft(activity);
            bottom = settings.getFwPortBottom(activity);
        }
        if (left != -1 && bottom != -1) {
            left = clampLeft(left, getDisplayWidth());
            bottom = clampBottom(bottom, getDisplayHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.leftMargin = left;
            params.bottomMargin = bottom;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottom = getResources().getDimensionPixelSize(R.dimen.margin);
            bottom = clampBottom(bottom, uiController.getContentLayout().getHeight());
            params.bottomMargin = bottom;
            params.leftMargin = getDisplayWidth() - getWidth();
        }
        setLayoutParams(params);
    }

    private int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getDisplayHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels - metrics.density * 0);
    }

    /**
     * Stores the current margins under the current orientation, which are the same keys
     * layoutWidget reads back.
     */
    private void saveWidgetPosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
            getLayoutParams();
        BrowserSettings settings = BrowserSettings.getInstance();
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            settings.setFwLandPosition(activity, params.leftMargin,
                    params.bottomMargin);
        } else {
            settings.setFwPortPosition(activity, params.leftMargin,
                    params.bottomMargin);
        }
    }

    /*package */final int clampBottom(int bottom, int height) {
        // Keeps the whole widget inside height: a bottom that would push its top past height is
        // lowered, and a negative bottom becomes 0. With widget height 200 and height 1000, bottom
        // 900 becomes 800 and -5 becomes 0. If the widget is taller than height, the result is 0.
        if (bottom + getWidgetHeight() > height) {
            bottom = height - getWidgetHeight();
        }
        if (bottom < 0) {
            bottom = 0;
        }
        return bottom;
    }

    /**
     * The same clamp horizontally, using the widget's current width. With width 1080 and widget
     * width 100, left 1000 becomes 980 and -20 becomes 0.
     */
    private int clampLeft(int left, int width) {
        if (width - getWidth() - left < 0) {
            left = width - getWidth();
        }
        if (left < 0) {
            left = 0;
        }
        return left;
    }
    
    /**
     * Most actions first close the action list. Floating tab and the page up, down, top and
     * bottom actions leave it as it is.
     */
    @Override
    public void onClick(View v) {
        WidgetButton button = (WidgetButton) v;
        switch (button.getActionInfo().getActionType()) {
        case 0: // floating widget
            // Ignored while any show or hide animation runs, so a toggle cannot start on top of a
            // half-finished one.
            if (animatingCount > 0 || layoutLockCount > 0) {
                break;
            }
            BrowserSettings settings = BrowserSettings.getInstance();
            // An open stack closes after the popup is closed. A closed stack stores the open flag
            // first and then expands with animation, because getWidgetHeight reads that flag.
            if (settings.isFwSpread(activity)) {
                if (uiController != null) {
                    dismissMenu();
                }
                collapse();
            } else {
                if (uiController != null) {
                    dismissMenu();
                }
                BrowserSettings.getInstance().setFwSpread(activity, true);
                setExpanded(true);
            }
            // Each action reports an analytics event through trackEvent, passing -1 as the value.
            tabController.trackEvent("Floating widget", "float widget", "click float widget", (long) -1);
            break;
        case 1: // home page
            tabController.loadHomePage();
            tabController.trackEvent("Floating widget", "home page", "click home page", (long) -1);
            break;
        case 2: // floating tab 
            tabController.onFloatingTab(tabController.getCurrentTab());
            tabController.trackEvent("Floating widget", "floating tab", "click floating tab", (long) -1);

            break;
        case 3: // page up
            uiController.pageUp(false, true);
            tabController.trackEvent("Floating widget", "page up", "click page up", (long) -1);
            break;
        case 4: // page down
            uiController.pageDown(false, true);
            tabController.trackEvent("Floating widget", "page down", "click page down", (long) -1);
            break;
        case 5: // page top
            uiController.pageUp(true, true);
            tabController.trackEvent("Floating widget", "page top", "click page top", (long) -1);
            break;
        case 6: // page bottom
            uiController.pageDown(true, true);
            tabController.trackEvent("Floating widget", "page bottom", "click bottom", (long) -1);
            break;
        case 7: // back
            dismissMenu();
            Tab back = tabController.getCurrentTab();
            if(back!= null) {
                back.goBack();
            }
            tabController.trackEvent("Floating widget", "click mFWBack", "click float widget back", (long) -1);
            break;
        case 8: // forward
            dismissMenu();
            Tab forword = tabController.getCurrentTab();
            if(forword != null) {
                forword.goForward();
            }
            tabController.trackEvent("Floating widget", "forward", "click forward", (long) -1);
            break;
        case 9: // tab switch left
            dismissMenu();
            tabController.switchTab(true);//left
            tabController.trackEvent("Floating widget", "tab switch left", "click tab switch left", (long) -1);
            break;
        case 10: // tab switch right
            dismissMenu();
            tabController.switchTab(false);//right
            tabController.trackEvent("Floating widget", "tab switch right", "click tab switch right", (long) -1);
            break;
        case 11: // new tab
            dismissMenu();
            // If the current tab is itself new, the new tab opens BrowserUtils.getHomeUrl() with
            // openHome true. Otherwise it opens the homepage from the settings with openHome
            // false.
            boolean openHome = tabController.isCurrentTabNew();
            final String url = openHome ? BrowserUtils.getHomeUrl() : BrowserSettings.getInstance().getHomepage();
            TabInfo tabInfo = new TabInfo(url, openHome);
            uiController.openTab(tabInfo);
            tabController.trackEvent("Floating widget", "new tab ", "click new tab", (long) -1);
            break;
        case 12: // close tab
            dismissMenu();
            uiController.closeCurrentTab();
            tabController.trackEvent("Floating widget", "click mFWCloseTab", "click float widget close tab", (long) -1);
            break;
        case 13: // stop & refresh
            dismissMenu();
            // Stops the load when the controller reports loading, and otherwise reloads the
            // current tab.
            if (tabController.isLoading()) {
                tabController.stopCurrentLoading(true);
            } else {
                tabController.reloadTab(tabController.getCurrentTab());
            }
            tabController.trackEvent("Floating widget", "click mFWRefresh", "click float widget refresh", (long) -1);
            break;
        case 14: // full screen
            dismissMenu();
            // The choice follows the stored fullscreen setting, not the icon currently shown.
            boolean fullscreen = BrowserSettings.getInstance().isFullscreen(activity);
            if (fullscreen) {
                uiController.exitFullscreen(true);
            } else {
                uiController.enterFullscreen(true);
            }
            tabController.trackEvent("Floating widget", "click mFWFullscreen", "click float widget fullscreen", (long) -1);
            break;
        case 15: // day/night mode
            dismissMenu();
            uiController.toggleDayNightMode(false);
            tabController.trackEvent("Floating widget", "day/night mode", "click day/night mode", (long) -1);
            break;
        default:
            break;
        }
    }

    /**
     * Closes the action list a long press opened; the widget itself stays, so its next command is
     * at hand.
     */
    private void dismissMenu() {
        if (popup != null && popupShowing) {
            popup.dismiss();
        }
    }

    /**
     * Re-reads back and forward availability from the given tab. A null tab leaves both buttons
     * unchanged.
     */
    public void updateTabState(Tab tab) {
        if(tab != null) {
            WidgetButton wbutton = findButton(7);
            if(wbutton != null) {
                wbutton.setEnabled(tab.canGoBack());
            }
            WidgetButton nbutton = findButton(8);
            if(nbutton != null) {
                nbutton.setEnabled(tab.canGoForward());
            }
        }
    }

    public void showEnterFullscreenIcon() {
        WidgetButton button = findButton(14);
        if(button != null) {
            button.setImageDrawable(enterFullscreenIcon);
        } 
    }
    
    public void showExitFullscreenIcon() {
        WidgetButton button = findButton(14);
        if(button != null) {
            button.setImageDrawable(exitFullscreenIcon);
        }
    }
    
    /**
     * Picks the icon from the current day/night setting, using the same rule as addButton.
     */
    public void updateNightModeIcon() {
        WidgetButton button = findButton(15);
        if(button != null) {
            if (BrowserSettings.getInstance().isDnMode()) {
                button.setImageDrawable(nightModeIcon);
            } else {
                button.setImageDrawable(dayModeIcon); 
            }
        }
    }
    /*package*/
    final int getWidgetHeight() {
        // One button's height is the intrinsic height of the widget background drawable. When
        // open, the stack holds n buttons and n-1 dividers, so 4 buttons of 60 with 2-pixel
        // dividers give 246. When closed, it is one button high.
        int iconHeight = getResources().getDrawable(R.drawable.floatingwidget_bg)
                .getIntrinsicHeight();
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.widget_divider_height);
        BrowserSettings settings = BrowserSettings.getInstance();
        return settings.isFwSpread(activity) ?
                (iconHeight * buttons.size() + dividerHeight * (buttons.size() - 1)) : iconHeight;
    }
    /**
     * The button animation callbacks keep running counts, and onClick ignores the primary button
     * while either count is above zero.
     */
    @Override
    public void onShowStart() {
        animatingCount++;
    }

    @Override
    public void onShowEnd() {
        animatingCount--;
    }

    @Override
    public void onHideStart() {
        layoutLockCount++;
    }

    /**
     * Only when the last running hide animation ends is the widget laid out again from its saved
     * position.
     */
    @Override
    public void onHideEnd() {
        layoutLockCount--;
        if (layoutLockCount == 0) {
            layoutWidget();
        }
    }

    /**
     * Linear search by action type, not by row id. Returns the first match, or null when none
     * exists.
     */
    WidgetButton findButton(int id) {
        WidgetButton button = null;
        for (WidgetButton btn : buttons) {
            if (btn.getActionInfo().getActionType() == id) {
                button = btn;
                break;
            }
        }
        return button;
    }

    /**
     * Registered only on the primary button. During a drag it returns false and does nothing.
     * Otherwise it stores the open state, expands without animation and opens the popup, returning
     * true to consume the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!dragging) {
            BrowserSettings.getInstance().setFwSpread(activity, true);
            setExpanded(false);
            showMenu();
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * The popup content is built once, and its list holds every id in ButtonAnimation.ACTION_IDS
     * except 0. On each call the themed background is reapplied, the arrow is placed, and a new
     * PopupPanel is anchored to the primary button at the offsets from popupOffsetX and
     * popupOffsetY. With no primary button, nothing is shown.
     */
    public void showMenu() {
        if (popupContent == null) {
            List<Integer> ids = new ArrayList<Integer>();
            for (int id : ButtonAnimation.ACTION_IDS) {
                if (id != 0) ids.add(id);
            }
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.fw_popup_layout, null);
            popupRoot = layout.findViewById(R.id.popup_root);
            arrowImage = (ImageView) layout.findViewById(R.id.popup_arrow);
            ListView listview = (ListView) layout.findViewById(R.id.fw_popup_list);
            listview.setAdapter(new ActionListAdapter(this, activity, R.layout.fw_popup_list_item, ids));
            listview.setOnItemClickListener(new ActionItemClickListener(this));
            LayoutParams params = new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.fw_popup_width),
                    getResources().getDimensionPixelSize(R.dimen.fw_popup_height));
            layout.setLayoutParams(params);
            popupContent = new PopupParams();
            popupContent.dismissListener = new PopupDismissListener(this);
            popupContent.content = layout;
        }
        Drawable drawable = ThemeManager.getInstance().getDrawable(R.drawable.popup_bg);
        popupRoot.setBackgroundDrawable(drawable);
        positionArrow();
        WidgetButton button = findButton(0);
        if (button != null) {
            popup = new PopupPanel(button, popupContent);
            int x = popupOffsetX();
            int y = popupOffsetY();
            popup.showAsDropDown(button, x, y);
            popupShowing = true;
        }
    }

    /**
     * Puts the arrow on the side facing the widget. If the popup is wider than the space left of
     * the widget, the popup opens to the right, so the arrow becomes the first child and points
     * left. Otherwise the arrow is the second child and points right. A negative margin equal to
     * the background padding pulls the arrow over that padding.
     */
    private void positionArrow() {
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.popup_arrow_right_bg);
        int arrowHeight = arrowDrawable.getIntrinsicHeight();
        Drawable floatingwidget = getResources().getDrawable(2130837908);
        int widgetHeight = floatingwidget.getIntrinsicHeight();
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.fw_popup_height);
        int widgetBottom = getBottom();
        if (!uiController.isUiReady()) {
            widgetBottom += uiController.getTitleBarHeight();
        }
        // The arrow's margin centres it on the icon, so icon 60 and arrow 20 give 20. When the
        // widget bottom is less than the popup height, popupOffsetY lifts the popup only by
        // widgetBottom, and the margin grows by the shortfall: popup 400 and bottom 300 give 100 +
        // 20 = 120.
        float center = widgetHeight / 2.0f - arrowHeight / 2.0f;
        int loc = (int) center;
        if (widgetBottom < popupHeight) {
            loc = (int) (popupHeight - widgetBottom + center);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.popup_bg);
        Rect bgPadding = new Rect();
        drawable.getPadding(bgPadding);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.fw_popup_width);
        int leftBound = getLeft();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
        if (popupWidth > leftBound) {
            ViewGroup parent = (ViewGroup) arrowImage.getParent();
            if (parent != null) {
                parent.removeView(arrowImage);
                parent.addView(arrowImage, 0);
                lp.rightMargin = -1 * bgPadding.left;
                lp.leftMargin = 0;
                arrowImage.setImageResource(R.drawable.popup_arrow_left_bg);
            }
        } else {
            ViewGroup parent = (ViewGroup) arrowImage.getParent();
            if (parent != null) {
                parent.removeView(arrowImage);
                parent.addView(arrowImage, 1);
                lp.leftMargin = -1 * bgPadding.right;
                lp.rightMargin = 0;
                arrowImage.setImageResource(R.drawable.popup_arrow_right_bg);
            }
        }
        lp.bottomMargin = loc;
        arrowImage.setLayoutParams(lp);
    }

    /**
     * Uses the same test as positionArrow. A popup 300 wide with the widget at left 200 opens to
     * the right, offset by the button width. A widget at left 500 shifts the popup left by its
     * full width.
     */
    private int popupOffsetX() {
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.fw_popup_width);
        WidgetButton button = findButton(0);
        int leftBound = getLeft();
        if (popupWidth > leftBound) {
            return button.getWidth();
        } else {
            return -1 * popupWidth;
        }
    }

    /**
     * Lifts the popup by its full height, or by only the widget's bottom when that is smaller, so
     * bottom 300 with popup 400 gives -300. When isUiReady is false, the title bar height is added
     * to getBottom first, and positionArrow makes the same adjustment so the arrow stays in line.
     */
    private int popupOffsetY() {
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.fw_popup_height);
        int widgetBottom = getBottom();
        if (!uiController.isUiReady()) {
            widgetBottom += uiController.getTitleBarHeight();
        }
        if (widgetBottom < popupHeight) {
            return -1 * widgetBottom;
        } else {
            return -1 * popupHeight;
        }
    }

    /**
     * Removes the first button with this action type from the list, the layout and the database.
     * Does nothing if no such button exists.
     */
    void removeButton(int actionId) {
        WidgetButton button = findButton(actionId);
        if (button != null) {
            buttons.remove(button);
            removeView(button);
            BrowserDb.deleteFloatingWidgetByAction(activity.getContentResolver(),
                    actionId);
        }
    }   
    
    /*package*/final void scheduleLongPress(int timeout) {
        // Posts the check after the system long-press timeout minus timeout, so a caller that has
        // already waited timeout milliseconds gets a total equal to the system timeout.
        // longPressFired is cleared first so the new press can fire.
        longPressFired = false;
        Logger.e("bfw", "checkForLongClick -----");
        if (longPressRunnable == null) {
            longPressRunnable = new LongPressCheckRunnable(this);
        }
        WidgetButton button = findButton(0);
        if (button != null) {
            button.postDelayed(longPressRunnable, (ViewConfiguration.getLongPressTimeout() - timeout));
        }
    }
    
    /**
     * Also clears touchPressed, which is what stops ACTION_UP from clicking after a drag or a
     * cancel.
     */
    private void cancelTapCheck() {
        touchPressed = false;
        if (tapRunnable != null) {
            WidgetButton button = findButton(0);
            if (button != null) {
                button.removeCallbacks(tapRunnable);
            }
        }
    }    

    private void cancelLongPressCheck() {
        if (longPressRunnable != null) {
            WidgetButton button = findButton(0);
            if (button != null) {
                button.removeCallbacks(longPressRunnable);
            }
        }
    }    

}
