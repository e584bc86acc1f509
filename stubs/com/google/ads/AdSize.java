// Stand-in for com.google.ads.AdSize of the legacy AdMob SDK 6.x (not served by any registry).
package com.google.ads;

/**
 * Banner size. SMART_BANNER spans the screen width in the real SDK; the stand-in banner draws
 * nothing at any size.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
