// Stand-in for com.facebook.ads.AdListener of the old Audience Network SDK API. The stand-in ads
// only ever call onError.
package com.facebook.ads;

/**
 * Callbacks of an Ad, delivered on the main thread.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
