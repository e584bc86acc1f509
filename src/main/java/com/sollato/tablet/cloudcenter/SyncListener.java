/*
 * Receives sync-service callbacks and moves the UI work onto the activity's uiHandler. Finish and
 * error events post SyncFinishedRunnable or SyncFailedRunnable, passing this listener so those
 * runnables can reach the activity. A start event is only logged.
 */
package com.sollato.tablet.cloudcenter;

import com.sollato.tablet.firefoxsync.FirefoxSyncCallbackStub;
import com.sollato.tablet.util.Logger;

class SyncListener extends FirefoxSyncCallbackStub {
    final CloudCenterActivity activity;

    SyncListener(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSyncStarted() {
        Logger.info("ds", "CloudCenterActivity.onSyncStarted");
    }

    @Override
    public void onSyncFinished() {
        Logger.info("ds", "CloudCenterActivity.onSyncFinished");
        activity.uiHandler.post(new SyncFinishedRunnable(this));
    }

    @Override
    public void onSyncError(int errcode, String err) {
        Logger.info("ds", "CloudCenterActivity.onSyncFailed, errcode=" + errcode);
        // The error text is not forwarded, so only the code decides what the user sees.
        activity.uiHandler.post(new SyncFailedRunnable(this, errcode));
    }
}
