/*
 * Runs the main controller's start-up work. The tab manager is initialized first. Ad-request
 * parameters are then built from the tab default user agent, the premium purchase state, the app
 * version code, the locale and the SDK level, and handed to the shared config fetcher, which
 * schedules a load. Last, the download service is started.
 */
package com.sollato.tablet;

import android.content.Intent;
import android.os.Build;

import com.sollato.tablet.ads.AdRequestParams;
import com.sollato.tablet.ads.BoatConfigFetcher;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.download.DownloadService;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

class AdInitRunnable implements Runnable {
    final MainController owner;

    AdInitRunnable(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This runs first, so the user agent read below is taken only after the tab manager is set
        // up.
        owner.tabManager.initialize();

        Logger.debug("ctr", "Tab.sDefaultUserAgent=" + Tab.defaultUserAgent);

        AdRequestParams boatAdParams =
            new AdRequestParams();
        boatAdParams.userAgent =  Tab.defaultUserAgent;
        // The premium flag travels as a string: "1" when the premium product is owned, otherwise
        // "0".
        boatAdParams.pro = Browser.isProductOwned(Browser.premiumProduct) ?
            "1" : "0";
        boatAdParams.version = String.valueOf(BrowserUtils.getVersionCode(owner.activity));
        boatAdParams.locale = BrowserUtils.getLocaleString(owner.activity);
        boatAdParams.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        Logger.debug("ctr", "BoatAdParams, useragent = " + boatAdParams.userAgent);
        Logger.debug("ctr", "BoatAdParams, pro string = " + boatAdParams.pro);
        Logger.debug("ctr", "BoatAdParams, version code = " + boatAdParams.version);
        Logger.debug("ctr", "BoatAdParams, api level = " + boatAdParams.apiLevel);
        Logger.debug("ctr", "BoatAdParams, version code = " + boatAdParams.locale);
        // The parameters must be set before scheduleLoad, so the scheduled load sees them.
        BoatConfigFetcher.getInstance().setParams(boatAdParams);
        BoatConfigFetcher.getInstance().scheduleLoad(owner.activity);

        owner.activity.startService(new Intent(owner.activity, DownloadService.class));
    }
}
