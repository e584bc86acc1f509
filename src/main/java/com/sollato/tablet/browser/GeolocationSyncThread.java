/*
 * One-shot thread that runs the owner's permission sync off the calling thread; each refresh
 * creates a new one.
 */
package com.sollato.tablet.browser;

class GeolocationSyncThread extends Thread {
    final GeolocationPermissionManager owner;

    GeolocationSyncThread(GeolocationPermissionManager owner0)
    {
        super();
        owner = owner0;
    }

    @Override
    public void run() {
        owner.syncPermissions();
    }
}
