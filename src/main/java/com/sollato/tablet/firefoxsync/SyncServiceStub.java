package com.sollato.tablet.firefoxsync;

import com.sollato.tablet.util.Logger;

/**
 * Binder that forwards client calls to the owning FirefoxSyncService.
 */
class SyncServiceStub extends SyncServiceBinder {

    final FirefoxSyncService service;

    SyncServiceStub(FirefoxSyncService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(SyncCallback callback) {
        service.callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(SyncCallback callback) {
        service.callbacks.unregister(callback);
    }

    @Override
    public void cancelSync() {
        Logger.log("fxsync-service",
                "IFirefoxSyncService.Stub.cancelSync");

        service.cancelSession();
    }

    @Override
    public boolean isSyncing() {
        return service.isSyncRunning();
    }

    /**
     * Goes through the service's start command, so the purchase check applies and the sync task
     * is started on the main thread whichever thread the call arrives on.
     */
    @Override
    public void startSync() {
        FirefoxSyncService.requestSync(service);
    }
}
