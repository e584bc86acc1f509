/*
 * Watches a settings URI and, on any change, starts a fresh background sync through the owner; its
 * Handler binds to the looper of the thread that constructs it.
 */
package com.sollato.tablet.browser;

import android.database.ContentObserver;
import android.os.Handler;

class GeolocationObserver extends ContentObserver {
    final GeolocationPermissionManager owner;

    GeolocationObserver(GeolocationPermissionManager owner0) {
        super(new Handler());
        owner = owner0;
    }

    @Override
    public void onChange(boolean selfChange) {
        owner.refreshAsync();
    }
}
