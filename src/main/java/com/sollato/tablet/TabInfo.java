package com.sollato.tablet;

import com.sollato.tablet.browser.Tab;

/**
 * A request to open a tab, or to reuse one, with a URL. The tab manager reads the other fields
 * when it builds the tab.
 */
public class TabInfo {
    public String url;
    /**
     * The request came from another app's intent, so the back key may close the tab again.
     */
    public boolean fromIntent;
    /**
     * The calling app's id from the intent, if any.
     */
    public String appId;
    /**
     * Opened behind the current tab instead of in front of it.
     */
    public boolean background;
    public boolean incognito;

    public TabInfo(String url) {
        this.url = url;
    }

    public TabInfo(String url, boolean incognito) {
        this.url = url;
        this.incognito = incognito;
    }

    public boolean isEmpty() {
        return url == null || url.length() == 0;
    }

    /**
     * Lets the tab's WebViewClient take the URL first, as it would a link.
     */
    public void load(MainController controller, Tab tab) {
        controller.loadUrlIfNotOverridden(tab, url);
    }
}
