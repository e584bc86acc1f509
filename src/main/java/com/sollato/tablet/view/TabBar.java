/*
 * Horizontal tab strip that shows either the normal or the private tab set, one at a time, with a
 * new-tab button, a mode-switch button and a reopen-closed-tabs button on the left edge. Each Tab
 * maps to a TabView held in one of two hash maps, chosen by the tab's private flag, while the
 * matching TabScrollView holds the views on screen. Tabs enter and leave through short scale
 * animations, and their listeners add the view to its scroll view or remove it and drop the map
 * entry. Switching mode swaps which scroll view is a child, restyles the bar, asks the controller
 * to switch tabs and notifies the state listener. Clicks and touches are dropped while a menu is
 * open or the UI is busy.
 */
package com.sollato.tablet.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.R;
import com.sollato.tablet.TabInfo;
import com.sollato.tablet.browser.BrowserController;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.PopupPanel;
import com.sollato.tablet.widget.PopupParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TabBar extends LinearLayout implements View.OnClickListener
{
    TabScrollView normalTabs;
    TabScrollView privateTabs;
    private ImageView newTabButton;
    private ImageView reopenButton;
    private ImageView modeButton;
    private FrameLayout leftContainer;
    private ImageView leftEdge;
    private Drawable normalBarBg;
    private Drawable privateBarBg;
    private Drawable normalNewTabBg;
    private Drawable privateNewTabBg;
    private Drawable normalLeftEdgeBg;
    private Drawable privateLeftEdgeBg;
    /**
     * A tab's view sits in exactly one of these maps, picked by isPrivateBrowsing() both when it
     * is stored and when it is looked up.
     */
    private Map<Tab, TabView> normalTabViews;
    private Map<Tab, TabView> privateTabViews;
    private OnStateChangeListener stateListener;
    Activity activity;
    BrowserController2 controller;
    BrowserController browserController;
    BrowserUi ui;
    /**
     * Which tab set is shown. It starts false and changes only through setPrivateMode.
     */
    private boolean privateMode;
    /**
     * Set by showReopenList and cleared by dismissReopenList; isReopenShowing also asks the popup
     * itself whether it is still showing.
     */
    private PopupPanel reopenPopup;
    private int leftInset;
    int endInset;
    private int newTabInset;
    int startInset;
    int tabHeight;
    int tabWidth;
	/**
	 * One-shot flags, so each analytics event fires at most once per bar, the first time a map
	 * grows past 10 or 16 entries.
	 */
	private boolean privateOver10Logged = false;
	private boolean privateOver16Logged = false;
	private boolean normalOver10Logged = false;
	private boolean normalOver16Logged = false;
 


	/**
	 * Inflates the tab_bar layout into this view, wires the click listeners and reads the size
	 * dimensions. The private scroll view is built in code and starts detached, because the bar
	 * opens in normal mode.
	 */
	public TabBar(Activity activity1, BrowserController2 logcontroller, BrowserUi ui1, OnStateChangeListener liston2)
    {
        super(activity1);
        // Required for getChildDrawingOrder below to be consulted at all.
        setChildrenDrawingOrderEnabled(true);
        activity = activity1;
        controller = logcontroller;
        browserController = controller.getBrowserController();
        ui = ui1;
        stateListener = liston2;
        Resources resources = activity1.getResources();
        tabHeight = (int)resources.getDimension(R.dimen.tab_height);
        tabWidth = (int)resources.getDimension(R.dimen.tab_width);
        normalTabViews = new HashMap<Tab, TabView>();
        privateTabViews = new HashMap<Tab, TabView>();
        LayoutInflater.from(activity1).inflate(R.layout.tab_bar, this);
        normalTabs = (TabScrollView)findViewById(R.id.tabScrollView);
        reopenButton = (ImageView)findViewById(R.id.reopenButton);
        reopenButton.setOnClickListener(this);
        leftEdge = (ImageView)findViewById(R.id.leftEdge);
        leftContainer = (FrameLayout)findViewById(R.id.leftContainer);
        newTabButton = (ImageView)findViewById(R.id.newTabButton);
        newTabButton.setOnClickListener(this);
        modeButton = (ImageView)findViewById(R.id.modeButton);
        modeButton.setOnClickListener(this);
        modeButton.setOnLongClickListener(new TabBarLongClickListener(this));
        startInset = (int)resources.getDimension(R.dimen.tab_bar_start_inset);
        newTabInset = (int)resources.getDimension(R.dimen.new_tab_inset);
        leftInset = (int)resources.getDimension(R.dimen.tab_left_inset);
        endInset = (int)resources.getDimension(R.dimen.tab_bar_end_inset);
        privateMode = false;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the bar spans the full width and takes its
        // height from its content.
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
        privateTabs = new TabScrollView(mContext);
        privateTabs.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-2, -2));
        // Runs last because it sets backgrounds on newTabButton and leftEdge, which must already
        // be found.
        loadDrawables();
    }

    /**
     * Shows one tab set: it restyles the bar, switches the controller to that set's active tab,
     * swaps the scroll views and finally notifies the state listener.
     */
    private void setPrivateMode(boolean privateBrowsing)
    {
        // Returning early on no change means the listener fires only on a real switch and no view
        // is added twice.
        if(privateBrowsing == privateMode)
            return;
        privateMode = privateBrowsing;
        if(privateMode)
        {
            setBackgroundDrawable(ThemeManager.applyTileMode(privateBarBg));
            newTabButton.setBackgroundDrawable(privateNewTabBg);
            leftEdge.setBackgroundDrawable(privateLeftEdgeBg);
            // 8 is View.GONE; reopening closed tabs is offered only in normal mode.
            reopenButton.setVisibility(8);
           controller.switchToTab(controller.getActiveTab(true));
           // newTabButton is removed and re-added after the scroll view so it stays behind it in
           // child order.
           removeView(normalTabs);
            removeView(newTabButton);
            addView(privateTabs);
            addView(newTabButton);
            modeButton.setImageResource(2130838089);
            modeButton.setVisibility(View.VISIBLE);
        } else
        {
            setBackgroundDrawable(ThemeManager.applyTileMode(normalBarBg));
            newTabButton.setBackgroundDrawable(normalNewTabBg);
            leftEdge.setBackgroundDrawable(normalLeftEdgeBg);
            reopenButton.setVisibility(View.VISIBLE);
            controller.switchToTab(controller.getActiveTab(false));
            removeView(privateTabs);
            removeView(newTabButton);
            addView(normalTabs);
            addView(newTabButton);
            modeButton.setImageResource(2130838092);
            // In normal mode the mode button stays visible only while private tab views exist, so
            // there is a way back.
            if(privateTabViews.size() == 0)
                modeButton.setVisibility(View.GONE);
        }
        stateListener.onStateChanged(privateMode);
    }

    /**
     * Entering private mode with no private tab views first opens a private tab at the home URL,
     * so the strip shown is not empty.
     */
    public void toggleMode()
    {
        if(privateMode)
        {
            setPrivateMode(false);
        } else
        {
            if(privateTabViews.size() == 0)
            {
                TabInfo tabInfo = new TabInfo(BrowserUtils.getHomeUrl(), true);
                controller.openTab(tabInfo);
            }
            setPrivateMode(true);
        }
    }

    /**
     * Re-reads the tab dimensions for the new configuration, closes popups and refreshes only the
     * strip that is showing; the hidden one is left as it was.
     */
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        tabHeight = (int)activity.getResources().getDimension(R.dimen.tab_height);
        tabWidth = (int)activity.getResources().getDimension(R.dimen.tab_width);
        ui.dismissPopups();
        if(privateMode)
            privateTabs.refreshTabs();
        else
            normalTabs.refreshTabs();
    }

    protected void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Lays out the children by hand from intrinsic drawable widths. The left edge, leftContainer
     * and reopen button share x 0 to edgeWidth. The visible scroll view starts at edgeWidth minus
     * leftInset, so it overlaps the edge. The new-tab button follows the tabs, and the mode button
     * sits at the right end. i and k are left and right; j and l are top and bottom.
     */
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
        int edgeWidth= getContext().getResources().getDrawable(R.drawable.nav_edge).getIntrinsicWidth();
        int modeBtnWidth= getContext().getResources().getDrawable(R.drawable.private_mode_btn).getIntrinsicWidth();
        int newTabWidth= getContext().getResources().getDrawable(R.drawable.nav_add_tab).getIntrinsicWidth();
        
        int scrollViewLeft= getPaddingLeft()+edgeWidth-leftInset;
        int scrollViewTop=  getPaddingTop();

        int scrollViewWidth=  privateMode ? privateTabs.getMeasuredWidth() : normalTabs.getMeasuredWidth();
        // Caps the tabs so the new-tab button still fits before the mode button. Example: width
        // 1000, scrollViewLeft 40 and a 60-wide mode button give a maximum of 900. With a 70-wide
        // new-tab button and tabs measuring 880, 900 minus 880 is 20, which is under 70, so the
        // width becomes 830.
        int maxScrollViewWidth= k - i - scrollViewLeft - modeBtnWidth;
        if(maxScrollViewWidth - scrollViewWidth < newTabWidth)
            scrollViewWidth= maxScrollViewWidth - newTabWidth;

        leftContainer.layout(0, scrollViewTop, edgeWidth, l - j);
        leftEdge.layout(0, scrollViewTop, edgeWidth, l - j);
        reopenButton.layout(0, scrollViewTop, edgeWidth, l - j);
        if(privateMode)
            privateTabs.layout(scrollViewLeft, scrollViewTop,
                               scrollViewLeft + scrollViewWidth, l - j);
        else
            normalTabs.layout(scrollViewLeft, scrollViewTop, scrollViewLeft
                                      + scrollViewWidth, l - j);
        // Shifted left by newTabInset so the button overlaps the end of the last tab.
        newTabButton.layout((scrollViewLeft + scrollViewWidth) - newTabInset,
                scrollViewTop, (scrollViewLeft + scrollViewWidth) + newTabWidth
                - newTabInset, l - j);
        // A GONE mode button is not laid out, but its width is still reserved in
        // maxScrollViewWidth above.
        if(modeButton.getVisibility() == View.VISIBLE)
            modeButton.layout(k - modeBtnWidth, scrollViewTop, k, l - j);
    }

    // Draws children shifted by one so that the first child is drawn last (on top).
    protected int getChildDrawingOrder(int i, int j)
    {
        // With 4 children, draw steps 0, 1, 2, 3 map to children 1, 2, 3, 0.
        int k = j + 1;
        if(k == i)
            k = 0;
        return k;
    }

    /**
     * A touch on the bar itself is swallowed while busy; otherwise popups close before the default
     * handling runs.
     */
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        boolean flag;
        if(consumeTouchIfBusy())
            flag = true;
        else
        {
            ui.dismissPopups();
            flag = super.onTouchEvent(motionevent);
        }
        return flag;
    }

    /**
     * Dispatches on which view was clicked. The order matters: the selected TabView is also a
     * TabView, so the selected-tab checks must come before the generic TabView branch.
     */
    public void onClick(View view)
    {
        if(consumeTouchIfBusy())
            return;
        ui.dismissPopups();
        if(newTabButton == view)
        {
            boolean flag;
            String currentHomeUrl;
            // A new tab takes the current mode. Private tabs start at BrowserUtils.getHomeUrl()
            // and normal tabs at the homepage setting.
            if(privateMode)
                flag = true;
            else
                flag = false;
            if(privateMode)
                currentHomeUrl = BrowserUtils.getHomeUrl();
            else
                currentHomeUrl = BrowserSettings.getInstance().getHomepage();
			TabInfo tabInfo = new TabInfo(currentHomeUrl, flag);
			ui.openTab(tabInfo);
			controller.trackEvent("TABBAR","add new tab private browsering == "+flag ,"add new tab private browsering"  , Long.valueOf(-1L));
		}else
        if(normalTabs.getSelectedTabView() == view)
        {
            // Clicking the already selected tab acts only when the touch landed on its close area;
            // otherwise nothing happens.
            TabView selectedTabView = normalTabs.getSelectedTabView();
            if(selectedTabView != null && selectedTabView.isTouchOnCloseArea())
                selectedTabView.closeTab();
        } else
        if(privateTabs.getSelectedTabView() == view)
        {
            TabView selectedTabView = privateTabs.getSelectedTabView();
            if(selectedTabView != null && selectedTabView.isTouchOnCloseArea())
                selectedTabView.closeTab();
        } else
        if(view instanceof TabView)
        {
            // Tabs with close disabled, as set during open and close animations, ignore clicks, so
            // a tab in the middle of an animation is not switched to.
            boolean flag = ((TabView)view).isCloseDisabled();
            if(!flag)
            {
                Tab tab = ((TabView)view).tab;
                controller.switchToTab(tab);
            }
        } else
        if(modeButton == view) {
            boolean flag = privateMode;
            flag = !flag;
            setPrivateMode(flag);
            controller.trackEvent("TABBAR","switch tab bar"
            		,"switch tab bar"  , Long.valueOf(-1L));
        } else if(reopenButton == view && !privateMode)
        {
            if(isReopenShowing())
            	dismissReopenList();
            else
                showReopenList();
        }
    }

    /**
     * Returns true when the event should be dropped. An open menu is hidden and the touch counts
     * as spent, and a busy UI drops the touch as well.
     */
    private boolean consumeTouchIfBusy()
    {
        boolean flag;
        if(ui.isMenuShowing())
        {
            ui.hideMenu(true);
            flag = true;
        } else
        if(ui.isBusy())
        	flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Builds a view for the tab and stores it in the map that matches its private flag. The size
     * is checked after the put, so the 11th and the 17th tab of each kind trigger a one-time
     * event. Every view uses this bar as its click listener.
     */
    private TabView createTabView(Tab tab)
    {
        TabView tabView = new TabView(this, activity, tab);
	    if(tab.isPrivateBrowsing()) {
	    	privateTabViews.put(tab, tabView);
		    if ((privateTabViews.size() > 10) && !privateOver10Logged) {
		    	privateOver10Logged = true;
		    	ui.getController().trackEvent("TABBAR","incongnitoTab > 10"
            		,"incongnitoTab nums > 10"  , Long.valueOf(-1L));
		    }
		    if ((privateTabViews.size() > 16) && !privateOver16Logged) {
		    	privateOver16Logged = true;
		    	ui.getController().trackEvent("TABBAR","incongnitoTab > 16"
            		,"incongnitoTab nums > 16"  , Long.valueOf(-1L));
		    }		    
	    } else {
	        normalTabViews.put(tab, tabView);
		    if ((normalTabViews.size() > 10) && !normalOver10Logged) {
		    	normalOver10Logged = true;
		    	ui.getController().trackEvent("TABBAR","normal tab > 10"
            		,"normal tab nums > 10"  , Long.valueOf(-1L));
		    }
		    if ((normalTabViews.size() > 16) && !normalOver16Logged) {
		    	normalOver16Logged = true;
		    	ui.getController().trackEvent("TABBAR","normal tab > 16"
            		,"normal tab nums > 16"  , Long.valueOf(-1L));
		    }
	    }
	    tabView.setOnClickListener(this);
	    // A long press on the current tab opens its menu (type 1): bookmark, speed dial, home
	    // page, shortcut, close.
	    tabView.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            // Long presses on tabs that are not selected return false and stay unconsumed.
	            if (v != normalTabs.getSelectedTabView() && v != privateTabs.getSelectedTabView())
	                return false;
	            ui.getController().showContextMenu(1);
	            return true;
	        }
	    });
        return tabView;
    }

    /**
     * Wiggles the reopen button between -15 and 15 degrees about its centre (type 1 with 0.5 means
     * half of its own size), 100 ms per pass, played twice because of one repeat.
     */
    final void animateReopenIcon()
    {
        if(reopenButton != null)
        {
            RotateAnimation rotateanimation = new RotateAnimation(-15F, 15F, 1, 0.5F, 1, 0.5F);
            rotateanimation.setRepeatCount(1);
            rotateanimation.setDuration(100L);
            rotateanimation.setInterpolator(new AccelerateDecelerateInterpolator());
            reopenButton.startAnimation(rotateanimation);
        }
    }

    /**
     * Shrinks and fades the view to nothing over 150 ms. TabCloseAnimatorListener then removes it
     * from its scroll view and its map, so the map entry lives until the animation ends.
     */
    private void animateTabOut(Tab tab, TabView tabView)
    {
        float af[] = new float[2];
        af[0] = 1.0F;
        af[1] = 0.0F;
        ObjectAnimator objectanimator = ObjectAnimator.ofFloat(tabView, "scaleX", af);
        float af1[] = new float[2];
        af1[0] = 1.0F;
        af1[1] = 0.0F;
        ObjectAnimator objectanimator1 = ObjectAnimator.ofFloat(tabView, "scaleY", af1);
        float af2[] = new float[2];
        af2[0] = 1.0F;
        af2[1] = 0.0F;
        ObjectAnimator objectanimator2 = ObjectAnimator.ofFloat(tabView, "alpha", af2);
        AnimatorSet animatorset = new AnimatorSet();
        animatorset.playTogether(new Animator[] {
                objectanimator, objectanimator1, objectanimator2
        });
        animatorset.setDuration(150L);
        animatorset.addListener(new TabCloseAnimatorListener(this, tabView, tab));
        animatorset.start();
    }

    /**
     * Grows the view horizontally from zero over 150 ms. The view is only inserted into its scroll
     * view at tabPosition when the animation starts, by TabOpenAnimatorListener.
     */
    private void animateTabIn(Tab tab, TabView tabView, int tabPosition)
    {
        float af[] = new float[2];
        af[0] = 0.0F;
        af[1] = 1.0F;
        ObjectAnimator objectanimator = ObjectAnimator.ofFloat(tabView, "scaleX", af);
        objectanimator.setDuration(150L);
        objectanimator.addListener(new TabOpenAnimatorListener(this, tabView,
                tabPosition, tab));
        objectanimator.start();
    }

    /**
     * Private mode is chosen only for a tab that is both private and active; any other tab
     * switches the bar to the normal strip before it is highlighted.
     */
    public void selectTab(Tab tab)
    {
        boolean flag;
        if(tab.isPrivateBrowsing() && tab.isActive())
            flag = true;
        else
            flag = false;
        setPrivateMode(flag);
        TabView tabView = findTabView(tab);
        if(tabView != null)
        {
            if(tab.isPrivateBrowsing())
                privateTabs.setSelectedTab(tabView);
            else
                normalTabs.setSelectedTab(tabView);
        }
    }

    public void refreshFavicon(Tab tab)
    {
        // Tabs without a view are ignored here, as in the other per-tab updaters below.
        TabView tabView = findTabView(tab);
        if(tabView != null)
        {
            tabView.setFavicon(ui.getFaviconDrawable(tab.getFavicon()));
        }
    }

    public void setCustomIcon(Tab tab, Drawable drawable)
    {
        TabView tabView = findTabView(tab);
        if(tabView != null)
            tabView.setCustomIcon(drawable);
    }

    public void addTabView(Tab tab, int tabPosition)
    {
        TabView tabView = createTabView(tab);
        animateTabIn(tab, tabView, tabPosition);
    }

    /**
     * With a view, removal waits for the close animation; without one, only the map cleanup runs,
     * straight away.
     */
    public void closeTab(Tab tab)
    {
        TabView tabView = findTabView(tab);
        if(tabView != null)
            animateTabOut(tab, tabView);
        else
            removeTabView(tab);
    }

    /**
     * Also called from TabCloseAnimatorListener. Drops the map entry, and hides the mode button
     * once no private tab view remains.
     */
    final void removeTabView(Tab tab)
    {
        if(tab.isPrivateBrowsing())
            privateTabViews.remove(tab);
        else
            normalTabViews.remove(tab);
        if(tab.isPrivateBrowsing() && privateTabViews.size() == 0)
            modeButton.setVisibility(View.GONE);
    }

    public void setTabTitle(Tab tab, String s)
    {
        TabView tabView = findTabView(tab);
        if(tabView != null)
            tabView.setTitle(s);
    }

    /**
     * Enables or disables the new-tab button and picks a background for the current mode. Enabled
     * backgrounds come from the theme; the disabled ones are fixed resources.
     */
    public void setCanAddNewTab(boolean flag)
    {
        newTabButton.setEnabled(flag);
        if(flag)
        {
            if(privateMode)
                newTabButton.setBackgroundDrawable(privateNewTabBg);
            else
                newTabButton.setBackgroundDrawable(normalNewTabBg);
        } else
        if(privateMode)
            newTabButton.setBackgroundResource(2130838081);
        else
            newTabButton.setBackgroundResource(2130838075);
    }

    /**
     * Builds the popup anew on each call from the controller's closed-tab list, anchored on the
     * reopen button and shown as a drop-down from the bar. It does nothing in private mode.
     */
    public void showReopenList()
    {
        View view;
        ListView listView;
        View view1;
        if(!privateMode)
        {
            ui.setTitleBarShown(false);
            ui.dismissPopups();
            view = LayoutInflater.from(mContext).inflate(R.layout.tablet_reopen_history, null);
            listView= (ListView)view.findViewById(R.id.reopenListView);
            List<Bundle> list = browserController.getClosedTabs();
            ReopenListAdapter reopenListAdapter = new ReopenListAdapter(this, mContext,
                    R.layout.tablet_reopen_history_item, list);
            listView.setAdapter(reopenListAdapter);
            listView.setOnItemClickListener(new ReopenItemClickListener(this));
            view1 = view.findViewById(R.id.reopenEmptyView);
            // An empty list hides the ListView, shows the empty-state view and sets a different
            // background.
            if(list.size() == 0)
            {
                listView.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view.setBackgroundResource(2130837566);
            }
            PopupParams popupParams = new PopupParams();
            popupParams.content = view;
            reopenPopup = new PopupPanel(reopenButton, popupParams);
            reopenPopup.showAsDropDown(this);
		    ui.getController().trackEvent("TABBAR","show reopen list"
            		,"show reopen list"  , Long.valueOf(-1L));
        }
    }

    /**
     * Does nothing when no popup exists; clearing the field turns repeat calls into no-ops.
     */
    public void dismissReopenList()
    {
        if(reopenPopup != null)
        {
            reopenPopup.dismiss();
            reopenPopup = null;
        }
    }

    public boolean isReopenListEmpty()
    {
        // Asks the controller on every call; nothing is cached here.
        return browserController.getClosedTabs().isEmpty();
    }

    public boolean isReopenShowing()
    {
        boolean flag;
        if(reopenPopup == null)
            flag = false;
        else
            flag = reopenPopup.isShowing();
        return flag;
    }

    /**
     * Reselects the controller's current tab only when no view in the visible map has close
     * disabled.
     */
    public void selectCurrentTab()
    {
        if(!hasActiveTabView())
        {
            TabView tabView = findTabView(controller.getCurrentTab());
            if(tabView != null)
                selectTab(tabView.tab);
        }
    }

    /**
     * Scans only the visible mode's map and stops at the first view whose close is disabled; an
     * empty map gives false.
     */
    public boolean hasActiveTabView()
    {
        Iterator<TabView> iterator;
        if(privateMode)
            iterator = privateTabViews.values().iterator();
        else
            iterator = normalTabViews.values().iterator();
        boolean flag = false;
        do
        {
            if(!iterator.hasNext())
                break;
            if(!iterator.next().isCloseDisabled())
                continue;
            flag = true;
            break;
        } while(true);
        return flag;
    }

    public boolean isPrivateMode()
    {
        return privateMode;
    }

    private TabView findTabView(Tab tab)
    {
        // A null tab gives null; otherwise the lookup uses the map that matches the tab's private
        // flag.
        TabView tabView = null;
        if(tab != null)
            if(tab.isPrivateBrowsing())
                tabView = privateTabViews.get(tab);
            else
                tabView = normalTabViews.get(tab);
        return tabView;
    }

    /**
     * Fetches the drawables for both modes from the ThemeManager and applies the set for the
     * current mode; the bar background goes through applyTileMode.
     */
    private void loadDrawables()
    {
        ThemeManager themeManager = ThemeManager.getInstance();
        normalBarBg = themeManager.getDrawable(2130837578);
        privateBarBg = themeManager.getDrawable(2130837580);
        normalNewTabBg = themeManager.getDrawable(2130838073);
        privateNewTabBg = themeManager.getDrawable(2130838079);
        normalLeftEdgeBg = themeManager.getDrawable(2130837584);
        privateLeftEdgeBg = themeManager.getDrawable(2130838094);
        if(privateMode)
        {
            setBackgroundDrawable(ThemeManager.applyTileMode(privateBarBg));
            newTabButton.setBackgroundDrawable(privateNewTabBg);
            leftEdge.setBackgroundDrawable(privateLeftEdgeBg);
        } else
        {
            setBackgroundDrawable(ThemeManager.applyTileMode(normalBarBg));
            newTabButton.setBackgroundDrawable(normalNewTabBg);
            leftEdge.setBackgroundDrawable(normalLeftEdgeBg);
        }
    }

    /**
     * Reloads the themed drawables, then sets each tab view's stored activated value on itself
     * again, in both strips, the hidden one included.
     */
    public void refreshTabViews()
    {
        loadDrawables();
        for(int i = 0; i < normalTabs.getTabViewNum(); i++)
        {
            TabView tabView = normalTabs.getTabView(i);
            tabView.setActivated(tabView.activated);
        }

        for(int i = 0; i < privateTabs.getTabViewNum(); i++)
        {
            TabView tabView = privateTabs.getTabView(i);
            tabView.setActivated(tabView.activated);
        }

    }

}
