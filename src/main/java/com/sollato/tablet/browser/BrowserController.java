package com.sollato.tablet.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.TabInfo;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.view.BoatWebView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The tab manager of the browser screen, owned by the main controller: the list of tabs, the
 * current tab, the stack of closed tabs and the saved session.
 * <p>
 * A tab restored from a saved session gets no WebView until it becomes current; until then it
 * answers from its saved state.
 */
public class BrowserController {
    /** Most tabs open at once. */
    private static final int MAX_TABS = 32;
    /** Most closed tabs kept for reopening. */
    private static final int MAX_CLOSED_TABS = 10;

    private final BrowserController2 owner;
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    /** Saved states of closed tabs, the most recently closed first. */
    private final LinkedList<Bundle> closedTabs = new LinkedList<Bundle>();
    private Tab currentTab;
    /** The last current tab of each kind, so switching kinds returns to it. */
    private Tab lastNormalTab;
    private Tab lastPrivateTab;
    private TabListener listener;

    public BrowserController(BrowserController2 owner) {
        this.owner = owner;
    }

    public Activity getActivity() {
        return owner.getActivity();
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public TabListener getTabListener() {
        return listener;
    }

    /**
     * Makes sure the default user agent of the web views is known before the first page needs it.
     */
    public void initialize() {
        if (Tab.defaultUserAgent == null) {
            BoatWebView view = getMainWebView();
            Tab.defaultUserAgent = view != null ? view.getSettings().getUserAgentString()
                    : WebSettings.getDefaultUserAgent(getActivity());
        }
    }

    /**
     * Builds a tab for the request, or returns null when no more tabs may be opened. A
     * "boat://offline/id=N" URL gives a tab showing the saved offline page N.
     */
    public Tab createTab(TabInfo info) {
        if (!canCreateNewTab()) {
            return null;
        }
        BrowserActivity activity = owner.getActivity();
        String url = info == null ? null : info.url;
        if (url != null && url.startsWith(SnapshotTab.URL_PREFIX)) {
            try {
                long id = Long.parseLong(url.substring(SnapshotTab.URL_PREFIX.length()));
                return new SnapshotTab(activity, id, info.incognito);
            } catch (NumberFormatException e) {
                // not a snapshot id, opened as an ordinary page below
            }
        }
        // The tab registers itself through TabController.addTab.
        return info == null ? new Tab(activity, false, null, null, true, false)
                : new Tab(activity, info.fromIntent, info.appId, url, true, info.incognito);
    }

    /**
     * Opens a tab behind the current one with the home page; private tabs get the built-in home.
     */
    public Tab openNewTab(boolean privateBrowsing) {
        String url = privateBrowsing ? BrowserUtils.getHomeUrl()
                : BrowserSettings.getInstance().getHomepage();
        Tab tab = createTab(new TabInfo(url, privateBrowsing));
        if (tab != null) {
            owner.loadUrl(tab, url);
        }
        return tab;
    }

    /** Adds a newly built tab; its constructor asks for this through TabController.addTab. */
    public void addTab(Tab tab) {
        if (!tabs.contains(tab)) {
            tabs.add(tab);
        }
    }

    /**
     * Closes the tab for good. Its state goes on the closed-tab stack unless it is private. When it
     * was current, no tab is current afterwards.
     */
    public boolean removeTab(Tab tab) {
        if (tab == null || !tabs.contains(tab)) {
            return false;
        }
        if (!tab.isPrivateBrowsing() && !tab.isSnapshot() && !tab.isEmptyTab()
                && tab.saveState()) {
            closedTabs.addFirst(tab.getSavedState());
            if (closedTabs.size() > MAX_CLOSED_TABS) {
                closedTabs.removeLast();
            }
        }
        if (tab == currentTab) {
            currentTab = null;
        }
        tab.destroyWebView();
        tab.releaseChildren();
        tabs.remove(tab);
        return true;
    }

    /**
     * Stops the tab and drops its page history and sub window.
     */
    public void clearTab(Tab tab) {
        if (tab == null) {
            return;
        }
        tab.destroySubWindow();
        BoatWebView view = tab.getMainView();
        if (view != null) {
            view.stopLoading();
            view.clearHistory();
        }
    }

    /**
     * Gives the tab a fresh WebView, so a saved state can be restored into it, and takes over the
     * request's flags. Returns false when no WebView could be built.
     */
    public boolean resetTab(Tab tab, TabInfo info) {
        if (tab == null) {
            return false;
        }
        boolean current = tab == currentTab;
        tab.destroyWebView();
        BoatWebView view = tab.createWebView(tab.isPrivateBrowsing());
        if (view == null) {
            return false;
        }
        tab.setMainView(view);
        tab.resetPageInfo("", null, tab.isPrivateBrowsing());
        tab.setSavedState(null);
        if (info != null) {
            tab.setCloseOnBack(info.fromIntent);
            tab.setAppId(info.appId);
        }
        if (current) {
            tab.activate();
        }
        return true;
    }

    public Tab getTab(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    /** Counts the private or the normal tabs. */
    public int getTabCount(boolean privateBrowsing) {
        int count = 0;
        for (Tab tab : tabs) {
            if (tab.isPrivateBrowsing() == privateBrowsing) {
                count++;
            }
        }
        return count;
    }

    public int indexOf(Tab tab) {
        return tabs.indexOf(tab);
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    public int getCurrentIndex() {
        return tabs.indexOf(currentTab);
    }

    /**
     * Makes the tab current: the old one is deactivated, and a tab restored from a session gets
     * its WebView and page history now.
     */
    public boolean setCurrentTab(Tab tab) {
        if (tab == null || !tabs.contains(tab)) {
            return false;
        }
        if (tab == currentTab) {
            return true;
        }
        if (currentTab != null) {
            currentTab.deactivate();
        }
        currentTab = tab;
        if (tab.isPrivateBrowsing()) {
            lastPrivateTab = tab;
        } else {
            lastNormalTab = tab;
        }
        if (tab.getMainView() == null) {
            Bundle state = tab.getSavedState();
            tab.setMainView(tab.createWebView(tab.isPrivateBrowsing()));
            if (state != null && tab.getMainView() != null) {
                tab.restoreState(state);
            }
        }
        if (tab.getMainView() != null) {
            tab.activate();
        }
        return true;
    }

    /**
     * The tab last current among the private (or normal) tabs; failing that the newest tab of that
     * kind, or null when there is none.
     */
    public Tab getActiveTab(boolean privateBrowsing) {
        if (currentTab != null && currentTab.isPrivateBrowsing() == privateBrowsing) {
            return currentTab;
        }
        Tab last = privateBrowsing ? lastPrivateTab : lastNormalTab;
        if (last != null && tabs.contains(last)) {
            return last;
        }
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (tabs.get(i).isPrivateBrowsing() == privateBrowsing) {
                return tabs.get(i);
            }
        }
        return null;
    }

    /** The tab to show after the given one closes: the next one, or the previous for the last. */
    public Tab getNextTab(Tab tab) {
        int index = tabs.indexOf(tab);
        if (index < 0 || tabs.size() < 2) {
            return null;
        }
        return tabs.get(index + 1 < tabs.size() ? index + 1 : index - 1);
    }

    /** The tab whose main view or sub window is the given view. */
    public Tab getTabFromView(WebView view) {
        for (Tab tab : tabs) {
            if (tab.getMainView() == view || tab.getSubWindow() == view) {
                return tab;
            }
        }
        return null;
    }

    /** The first tab showing nothing but the home page. */
    public Tab findEmptyTab() {
        for (Tab tab : tabs) {
            if (tab.isEmptyTab()) {
                return tab;
            }
        }
        return null;
    }

    public BoatWebView getCurrentWebView() {
        return currentTab == null ? null : currentTab.getTopWebView();
    }

    public BoatWebView getMainWebView() {
        return currentTab == null ? null : currentTab.getMainView();
    }

    public boolean isCurrentTabLoading() {
        return currentTab != null && currentTab.isLoading();
    }

    public boolean canCreateNewTab() {
        return tabs.size() < MAX_TABS;
    }

    /** Pages may open new windows while another tab fits. */
    public boolean canOpenWindows() {
        return canCreateNewTab();
    }

    /** Tells the listener that the tab's view changed. */
    public void updateTab(Tab tab, boolean updateMenu) {
        if (listener != null && tab != null) {
            listener.onTabChanged(tab, updateMenu);
        }
    }

    public boolean hasClosedTab() {
        return !closedTabs.isEmpty();
    }

    /** Takes the most recently closed tab's state off the stack, or null. */
    public Bundle popClosedTabState() {
        return closedTabs.isEmpty() ? null : closedTabs.removeFirst();
    }

    /** The closed tabs' states, the most recent first. */
    public List<Bundle> getClosedTabs() {
        return new ArrayList<Bundle>(closedTabs);
    }

    public void removeClosedTab(int index) {
        if (index >= 0 && index < closedTabs.size()) {
            closedTabs.remove(index);
        }
    }

    /**
     * Writes every tab that has a page into outState, and which one is current.
     */
    public void saveState(Bundle outState) {
        saveTabs(outState, true);
    }

    /**
     * Like saveState, but private tabs are left out, so crash recovery never brings them back.
     */
    public void saveStateForRecovery(Bundle outState) {
        saveTabs(outState, false);
    }

    private void saveTabs(Bundle outState, boolean withPrivate) {
        if (outState == null) {
            return;
        }
        int count = 0;
        int current = -1;
        for (Tab tab : tabs) {
            if ((withPrivate || !tab.isPrivateBrowsing()) && !tab.isSnapshot() && tab.saveState()) {
                if (tab == currentTab) {
                    current = count;
                }
                outState.putBundle("tab" + count, tab.getSavedState());
                count++;
            }
        }
        if (count > 0) {
            outState.putInt("tabCount", count);
            outState.putInt("currentTab", current < 0 ? 0 : current);
        }
    }

    /**
     * Rebuilds the tabs saved by saveState. Returns false, changing nothing, when the bundle holds
     * no tabs. Only the current tab gets its WebView now.
     */
    public boolean restoreState(Bundle inState) {
        int count = inState == null ? 0 : inState.getInt("tabCount", 0);
        if (count == 0) {
            return false;
        }
        BrowserActivity activity = owner.getActivity();
        ArrayList<Tab> restored = new ArrayList<Tab>();
        for (int i = 0; i < count; i++) {
            Bundle state = inState.getBundle("tab" + i);
            if (state == null) {
                continue;
            }
            Tab tab = new Tab(activity, state.getBoolean("closeOnBack"), state.getString("appid"),
                    null, false, state.getBoolean("privateBrowsingEnabled"));
            tab.setSavedState(state);
            restored.add(tab);
        }
        for (Tab tab : restored) {
            int parent = tab.getSavedState().getInt("parentTab", -1);
            if (parent >= 0 && parent < restored.size() && restored.get(parent) != tab) {
                restored.get(parent).addChildTab(tab);
            }
        }
        if (restored.isEmpty()) {
            return false;
        }
        int current = inState.getInt("currentTab", 0);
        setCurrentTab(restored.get(current < restored.size() ? current : 0));
        return true;
    }

    /**
     * After the state went to the system, live tabs need not keep their copies.
     */
    public void onStateSaved() {
        for (Tab tab : tabs) {
            if (tab.getMainView() != null) {
                tab.setSavedState(null);
            }
        }
    }

    public void pause() {
        if (currentTab != null) {
            currentTab.pauseWebViews();
        }
    }

    public void resume() {
        if (currentTab != null) {
            currentTab.resumeWebViews();
        }
    }

    /**
     * Frees the WebViews of the background tabs; each keeps its saved state and gets a new
     * WebView when it becomes current again.
     */
    public void freeMemory() {
        for (Tab tab : tabs) {
            if (tab != currentTab && tab.getMainView() != null && !tab.isSnapshot()
                    && tab.saveState()) {
                Bundle state = tab.getSavedState();
                tab.destroyWebView();
                tab.setSavedState(state);
            }
        }
    }

    public void stopAllLoading() {
        for (Tab tab : tabs) {
            BoatWebView view = tab.getMainView();
            if (view != null) {
                view.stopLoading();
            }
            if (tab.getSubWindow() != null) {
                tab.getSubWindow().stopLoading();
            }
        }
    }

    /** Drops the page history of every tab. */
    public void clearHistory() {
        for (Tab tab : tabs) {
            BoatWebView view = tab.getMainView();
            if (view != null) {
                view.clearHistory();
            }
        }
    }

    /** Destroys every tab; the manager is empty afterwards. */
    public void release() {
        for (Tab tab : tabs) {
            tab.destroyWebView();
        }
        tabs.clear();
        closedTabs.clear();
        currentTab = null;
        lastNormalTab = null;
        lastPrivateTab = null;
    }
}
