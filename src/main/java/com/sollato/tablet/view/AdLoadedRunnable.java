/*
 * Runnable that hands one loaded text ad to HomeView.setAds each time it runs.
 */
package com.sollato.tablet.view;

import com.sollato.tablet.ads.TextBoatAd;

class AdLoadedRunnable implements Runnable {
    final HomeView homeView;
    final TextBoatAd ad;

    AdLoadedRunnable(HomeView homeview, TextBoatAd textboatad) {
        homeView = homeview;
        ad = textboatad;
    }

    @Override
    public void run() {
        homeView.setAds(ad);
    }
}
