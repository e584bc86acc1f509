/*
 * Receives the WebView's answer to whether an origin currently has geolocation permission, and
 * clears that origin's stored permission only when the answer is true.
 */
package com.sollato.tablet.browser;

import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

class GeolocationClearCallback implements ValueCallback {
    final GeolocationPermissionManager owner;
    final String origin;

    GeolocationClearCallback(GeolocationPermissionManager owner0, String origin0)
    {
        super();
        owner = owner0;
        origin = origin0;
    }

    @Override
    public void onReceiveValue(Object value)
    {
        Boolean allow = (Boolean) value;
        clearIfAllowed(allow);
    }

    public void clearIfAllowed(Boolean allow)
    {
        // A null result counts as not allowed, so nothing is cleared.
        if (allow != null && allow) {
            GeolocationPermissions.getInstance().clear(origin);
        }
    }
}
