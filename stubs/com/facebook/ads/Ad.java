// Stand-in for com.facebook.ads.Ad of the old Audience Network SDK API (the served SDK has a
// different API): the ad object handed back to an AdListener. Nothing is loaded or shown.
package com.facebook.ads;

/**
 * An ad (banner AdView, InterstitialAd or NativeAd), as passed to AdListener callbacks.
 */
public interface Ad {
}
