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
    public void registerListener(SyncCallback callback) {
        service.callbacks.register(callback);
    }

    @Override
    public void unregisterListener(SyncCallback callback) {
        service.callbacks.unregister(callback);
    }

    @Override
    public void cancelSync() {
        Logger.log("fxsync-service",
                "IFirefoxSyncService.Stub.cancelSync");

        service.cancelSession();
    }

    @Override
    public boolean isSyncRunning() {
        return service.isSyncRunning();
    }
}
