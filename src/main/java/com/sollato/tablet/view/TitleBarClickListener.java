/*
 * Routes clicks on the title bar's buttons to UI and controller actions, chosen by the clicked
 * view's id. Most branches first close open popups, then act on the current tab or the UI, then
 * record a tracking event.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Tab;

class TitleBarClickListener implements View.OnClickListener {
    final TitleBar titleBar;

    TitleBarClickListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        // When the title bar reports it handled the click for its track view mode, no button
        // action runs.
        if (titleBar.onTrackViewShowMode(v)) return;

        switch (v.getId()) {
        case R.id.fav_back: {
            titleBar.ui.dismissPopups();
            // Back and forward skip the tab call when there is no current tab but still record the
            // event.
            Tab current = titleBar.controller.getCurrentTab();
            if (current != null) current.goBack();
            titleBar.controller.trackEvent("Titlebar", "click back", "click back", -1L);
        } break;

        case R.id.fav_forward: {
            titleBar.ui.dismissPopups();
            Tab current = titleBar.controller.getCurrentTab();
            if (current != null) current.goForward();
            titleBar.controller.trackEvent("Titlebar", "click forward", "click forward", -1L);
        } break;

        case R.id.fav_bookmarks: {
            titleBar.ui.dismissPopups();
            titleBar.controller.showBookmarks(false);
            titleBar.controller.trackEvent("Titlebar", "click bookmark", "click bookmark", -1L);
        } break;

        case R.id.btn_back_search: {
            // This button has two roles: in search mode it opens the search engine selector,
            // otherwise it starts voice search, and only the first branch closes popups.
            if (titleBar.searchMode) {
                titleBar.ui.dismissPopups();
                titleBar.showSearchEngineSelector();
                titleBar.controller.trackEvent("Titlebar", "click search engine", "click select search engine ", -1L);
            } else {
                titleBar.ui.startVoiceSearch();
                titleBar.controller.trackEvent("Titlebar", "click voice", "click voice ", -1L);
            }
        } break;

        case R.id.btn_back_to_page: {
            titleBar.ui.dismissPopups();
            titleBar.ui.showAddBookmark();
            titleBar.controller.trackEvent("Titlebar", "click add bm", "click add bookmark", -1L);
        } break;

        case R.id.btn_clear_search: {
            titleBar.ui.dismissPopups();
            // Clearing the text neither leaves search mode nor submits anything.
            titleBar.urlInput.setText("");
            titleBar.controller.trackEvent("Titlebar", "click clear", "click clear ", -1L);
        } break;

        case R.id.btn_reload: {
            titleBar.ui.dismissPopups();
            // In snapshot mode the button loads the tab's current URL live; otherwise it stops a
            // load in progress or reloads when idle, so one button serves as both stop and reload.
            if (titleBar.controller.isSnapshotMode()) {
                Tab tab = titleBar.controller.getCurrentTab();
                tab.loadUrl(tab.getCurrentUrl(), null);
                titleBar.controller.trackEvent("Titlebar", "click go live", "click go live ", -1L);
            } else {
                if (titleBar.controller.isLoading())
                    titleBar.controller.stopCurrentLoading(true);
                else
                    titleBar.controller.reloadTab(titleBar.controller.getCurrentTab());
                
                titleBar.controller.trackEvent("Titlebar", "click reload", "click reload ", -1L);
            }
        } break;

        case R.id.btn_back_show_search:{
            titleBar.ui.dismissPopups();
            // Sets search mode on the UI and on the title bar's own flag, then refreshes the
            // buttons so btn_back_search takes its engine selector role.
            titleBar.ui.setSearchMode(true);
            titleBar.searchMode = true;
            titleBar.updateButtons();
            titleBar.controller.trackEvent("Titlebar", "click search", "click search ", -1L);
        } break;

        case R.id.search_go_btn: {
            titleBar.ui.dismissPopups();
            // Submits whatever text is in the URL field.
            titleBar.urlInput.submit(titleBar.urlInput.getText().toString(), null, "browser-type");
            titleBar.controller.trackEvent("Titlebar", "click go", "click go ", -1L);
        } break;

        case R.id.key_btn_quick: {
            // Clicks during a UI animation are ignored, and only opening the panel is tracked, not
            // closing it.
            if (titleBar.ui.isAnimating()) return;
            if (titleBar.ui.isQuickSettingsShowing()) {
                titleBar.ui.hideQuickSettings(true);
            } else {
                titleBar.ui.showQuickSettings();
                titleBar.controller.trackEvent("Titlebar", "click qc", "click quicksetting", -1L);
            }
        } break;

        case R.id.key_btn_menu: {
            // Same as quick settings: ignored while animating, toggles the main menu and tracks
            // only the opening.
            if (titleBar.ui.isAnimating()) return;
            if (titleBar.ui.isMainMenuShowing()) {
                titleBar.ui.hideMainMenu(true);
            } else {
                titleBar.ui.showMainMenu();
                titleBar.controller.trackEvent("Titlebar", "click menu", "click main menu", -1L);
            }
        } break;

        default:
            break;
        }
    }
}
