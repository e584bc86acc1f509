// Stand-in for com.facebook.ads.AdError of the old Audience Network SDK API. The stand-in ads
// only ever fail with NO_FILL.
package com.facebook.ads;

/**
 * Why a load failed.
 */
public class AdError {

    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
