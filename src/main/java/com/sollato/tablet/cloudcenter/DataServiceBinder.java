/*
 * Exposes the service to bound clients by forwarding each interface call to a DataService method,
 * sometimes one with a different name. Maintainers should follow the service method each call
 * reaches rather than the interface name. Callback registration goes through the service's
 * callback list, where the result broadcasts from the tasks are sent.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;

class DataServiceBinder extends DataServiceStub {

    final DataService service;

    DataServiceBinder(DataService service) {
        this.service = service;
    }

    @Override
    public void setAccountName(String account) {
        service.setAccountName(account);
    }

    @Override
    public void setAccountAndFolder(String account, String folder) {
        // Passes both arguments to scheduleRestore.
        service.scheduleRestore(account, folder);
    }

    @Override
    public void unregisterCallback(IDataCallback cb) {
        // Null callbacks are ignored rather than passed to the callback list.
        if (cb != null)
            service.callbacks.unregister(cb);
    }

    @Override
    public void registerCallback(IDataCallback cb) {
        if (cb != null)
            service.callbacks.register(cb);
    }

    @Override
    public void startSync() {
        service.requestLoadFileList();
    }

    @Override
    public Intent getSignInIntent() {
        return service.credential.newChooseAccountIntent();
    }

    @Override
    public String getAccountName() {
        return service.accountName;
    }

    @Override
    public void loadFiles() {
        // loadFiles schedules a backup.
        service.scheduleBackup();
    }

    @Override
    public void setAutoSync(boolean autoSync) {
        // The flag is passed to cancelBackup.
        service.cancelBackup(autoSync);
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        // The flag is passed to cancelRestore.
        service.cancelRestore(wifiOnly);
    }

    @Override
    public void logout() {
        service.cancelLoadFileList();
    }

    @Override
    public boolean isLoggedIn() {
        // Returns whether the service has a task running.
        return service.hasTaskRunning();
    }
}
