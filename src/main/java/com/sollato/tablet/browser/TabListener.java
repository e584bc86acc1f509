package com.sollato.tablet.browser;

/**
 * Told by the tab manager and its tabs when a tab's content or page state changed, so the screen
 * can redraw that tab.
 */
public interface TabListener {

    /**
     * The tab switched between its home and web layers, or its view was replaced. updateMenu
     * means the page changed, so menu state (and the two-press quit) starts over.
     */
    void onTabChanged(Tab tab, boolean updateMenu);

    /**
     * Title, icon, thumbnail or security state of the tab changed.
     */
    void onTabRefresh(Tab tab);
}
