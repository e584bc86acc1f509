// Stand-in for com.google.ads.Ad of the legacy AdMob SDK 6.x (not served by any registry): the
// ad object handed back to an AdListener. Nothing is loaded or shown.
package com.google.ads;

/**
 * An ad source (a banner AdView or an InterstitialAd), as passed to AdListener callbacks.
 */
public interface Ad {
}
