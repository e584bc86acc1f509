/*
 * Runs one sync pass for FirefoxSyncService on an AsyncTask. onPreExecute announces the start and
 * stores the request time, doInBackground calls runSync off the main thread, and onPostExecute
 * reports the result and then either requests another sync or stops the service. A null result
 * from runSync means success.
 */
package com.sollato.tablet.firefoxsync;

import android.os.AsyncTask;

import com.sollato.tablet.util.Logger;

class SyncTask extends AsyncTask<Void, Void, StageStopException> {

    final FirefoxSyncService service;
    /**
     * Time of the request that started this task; it is compared with the service's
     * lastSyncRequest when the task ends.
     */
    private long requestMillis;

    public SyncTask(FirefoxSyncService service, long requestMillis) {
        this.service = service;
        this.requestMillis = requestMillis;

        Logger.log("fxsync-service", "SyncTask ctor, mCurrentTaskRequestMilliSeconds="
                + requestMillis);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        service.broadcastSyncStarted();
        // keep current timestamp to check pending request
        SyncPreferences.getInstance().setLastSyncRequest(service, requestMillis);
    }

    @Override
    protected StageStopException doInBackground(Void... params) {
        return service.runSync();
    }

    @Override
    protected void onPostExecute(StageStopException result) {
        super.onPostExecute(result);
        if (result == null) {
            service.broadcastSyncFinished();
        } else {
            service.broadcastSyncError(result.errorCode, result.toString());
        }

        // The service stops only when no newer request arrived during this pass and no client is
        // bound.
        int bindCount = service.bindCount.get();

        Logger.log("fxsync-service", "binded count=" + bindCount);
        Logger.log("fxsync-service",
                "mCurrentTaskRequestMilliSeconds=" + requestMillis + ", mLastSyncRequest="
                        + service.lastSyncRequest + ", restart service="
                        + (requestMillis < service.lastSyncRequest));
        // if a request is made during this request, request it again
        if (requestMillis < service.lastSyncRequest) {
            // Example: a task started for a request at 1000 ends after another request set
            // lastSyncRequest to 1500; since 1000 < 1500, a new sync is requested instead of
            // stopping.
            FirefoxSyncService.requestSync(service);
        } else if (bindCount == 0) {
            // stop the service if there are no clients bound
            service.stopSelf();
        }
    }
}
