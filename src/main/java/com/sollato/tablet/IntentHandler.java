package com.sollato.tablet;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.util.UrlUtils;

/**
 * Turns the intents the browser is started with into tabs: VIEW with a URL, WEB_SEARCH and SEARCH
 * with a query (a query that is no address goes to the search engine), and voice search results.
 */
class IntentHandler {
    private static final String EXTRA_APPLICATION_ID = "com.android.browser.application_id";
    private static final String ACTION_VOICE_SEARCH_RESULTS =
            "android.speech.action.VOICE_SEARCH_RESULTS";

    private final BrowserActivity activity;
    private final MainController controller;

    IntentHandler(BrowserActivity activity, MainController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * The tab request an intent carries, or null when it names no page.
     */
    TabInfo getTabInfo(Intent intent) {
        String action = intent.getAction();
        String url = null;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            url = data == null ? null : data.toString();
        } else if (Intent.ACTION_WEB_SEARCH.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
            url = queryToUrl(intent.getStringExtra(SearchManager.QUERY));
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        TabInfo info = new TabInfo(url);
        info.appId = intent.getStringExtra(EXTRA_APPLICATION_ID);
        return info;
    }

    private String queryToUrl(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        query = query.trim();
        if (!UrlUtils.isSearchTerm(query)) {
            return query;
        }
        SearchEngine engine = BrowserSettings.getInstance().getSearchEngine(activity);
        return engine == null ? UrlUtils.guessUrl(query) : engine.getSearchUrl(query);
    }

    /**
     * A page from another app opens in a new tab that the back key may close again; one from this
     * app (a shortcut, a search) loads in the current tab, unless it is a javascript: URL.
     */
    void onNewIntent(Intent intent) {
        if (intent == null || activity.isExiting()) {
            return;
        }
        Tab current = controller.getCurrentTab();
        if (ACTION_VOICE_SEARCH_RESULTS.equals(intent.getAction())) {
            if (current != null) {
                current.handleVoiceSearchIntent(intent);
            }
            return;
        }
        TabInfo info = getTabInfo(intent);
        if (info == null) {
            return;
        }
        boolean fromOtherApp = Intent.ACTION_VIEW.equals(intent.getAction())
                && ("javascript".equalsIgnoreCase(intent.getData().getScheme())
                || (!activity.getPackageName().equals(info.appId)
                && !"com.sollato.tablet.shortcut".equals(info.appId)));
        if (current == null || fromOtherApp) {
            info.fromIntent = fromOtherApp;
            controller.openTab(info);
        } else {
            controller.uiController.resetTitleAndIcon(current);
            info.load(controller, current);
        }
    }
}
