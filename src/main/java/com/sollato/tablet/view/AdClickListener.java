/*
 * Opens a text ad's URL when its view is tapped. BrowserDb.openBoatLink gets the first chance;
 * when it returns false, the URL goes to the com.android.vending package if that package can
 * resolve it, or else into the tracker's current tab.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.ads.TextBoatAd;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.BrowserUtils;

class AdClickListener implements View.OnClickListener {
    final HomeView homeView;
    final TextBoatAd ad;

    AdClickListener(HomeView homeview, TextBoatAd textboatad) {
        homeView = homeview;
        ad = textboatad;
    }

    @Override
    public void onClick(View view) {
        if (!BrowserDb.openBoatLink(homeView.tracker, ad.buildUrl(homeView.activity))) {
            if (BrowserUtils.canResolveUriForPackage(homeView.activity, ad.buildUrl(homeView.activity), "com.android.vending"))
                BrowserUtils.openUrlPreferringPlayStore(homeView.activity, ad.buildUrl(homeView.activity));
            else
                homeView.tracker.loadUrl(homeView.tracker.getCurrentTab(), ad.buildUrl(homeView.activity));
        }

        // The ads are hidden after every click, whichever way the URL was opened.
        homeView.hideAds();
    }
}
