package com.sollato.tablet.floatingwidget;

import com.sollato.tablet.R;

/**
 * The floating widget's action types, each with its icon and label. Type 0 is the widget's own
 * handle; 1 home page, 2 floating tab, 3 page up, 4 page down, 5 page top, 6 page bottom, 7 back,
 * 8 forward, 9 and 10 switch to the left and right tab, 11 new tab, 12 close tab, 13 stop or
 * refresh, 14 full screen, 15 day/night mode.
 */
public interface ButtonAnimation {

    int[] ACTION_IDS = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };

    /** Indexed by action type. */
    int[] ICON_RES_IDS = {
        R.drawable.ic_browser_floating_widgetopen,
        R.drawable.ic_browser_floating_homepage,
        R.drawable.ic_browser_floating_floatingtab,
        R.drawable.ic_browser_floating_pageup,
        R.drawable.ic_browser_floating_pagedown,
        R.drawable.ic_browser_floating_pagetop,
        R.drawable.ic_browser_floating_pagebottom,
        R.drawable.ic_browser_floating_back,
        R.drawable.ic_browser_floating_forward,
        R.drawable.ic_browser_floating_switchleft,
        R.drawable.ic_browser_floating_switchright,
        R.drawable.ic_browser_floating_newtab,
        R.drawable.ic_browser_floating_closetab,
        R.drawable.ic_browser_floating_refresh,
        R.drawable.ic_browser_floating_fullscreen,
        R.drawable.ic_browser_floating_nightmode
    };

    /** Indexed by action type. */
    int[] LABEL_RES_IDS = {
        R.string.floating_menu,
        R.string.homepage,
        R.string.floating_tab,
        R.string.page_up,
        R.string.page_down,
        R.string.go_top,
        R.string.go_bottom,
        R.string.back,
        R.string.forward,
        R.string.go_left_tab,
        R.string.go_right_tab,
        R.string.new_tab,
        R.string.close_tab,
        R.string.stop_or_refresh,
        R.string.menu_page_tools_fullscreen,
        R.string.night_mode
    };
}
