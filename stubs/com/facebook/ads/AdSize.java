// Stand-in for com.facebook.ads.AdSize of the old Audience Network SDK API.
package com.facebook.ads;

/**
 * Banner size. The stand-in banner draws nothing at any size.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
