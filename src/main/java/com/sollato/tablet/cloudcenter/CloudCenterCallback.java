/*
 * Turns each data-service callback into a Message on the activity's uiHandler, so all UI work runs
 * in CloudCenterHandler. The what code picks the handler case, integers travel in arg1, and
 * intents, results or error text travel in obj. onLoginRequired, onListLoaded and onLoadFailed
 * post nothing.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Message;

import java.util.List;

class CloudCenterCallback extends DataCallbackStub {
    final CloudCenterActivity activity;

    CloudCenterCallback(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean startIntent(Intent intent, int requestCode) {
        // The request code rides in arg1, and the handler stores it as pendingAction.
        Message msg = activity.uiHandler.obtainMessage(10000, (Object) intent);
        msg.arg1 = requestCode;
        activity.uiHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onLoginRequired() {
    }

    @Override
    public void onStart() {
        activity.uiHandler.sendEmptyMessage(10001);
    }

    @Override
    public void onProgress(int size) {
        // The size lands in arg1, and the handler treats only -2 specially, with a file-not-found
        // warning.
        Message msg = activity.uiHandler.obtainMessage(10002, size, 0);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onComplete() {
        activity.uiHandler.sendEmptyMessage(10003);
    }

    @Override
    public void onDone() {
        activity.uiHandler.sendEmptyMessage(10004);
    }

    @Override
    public void onResult(GoogleDriveResult result) {
        // A null result is still posted, and the handler reports it as a failed backup.
        Message msg = activity.uiHandler.obtainMessage();
        msg.obj = result;
        msg.what = 10006;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onStatus(int status) {
        Message msg = activity.uiHandler.obtainMessage(10005, status, 0);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onListLoaded(List<GoogleDriveFile> list) {

    }

    @Override
    public void onLoadFailed(int errorCode) {

    }

    @Override
    public void onEmpty() {
        activity.uiHandler.sendEmptyMessage(10007);
    }

    @Override
    public void onSingleResult(GoogleDriveResult result) {
        Message msg = activity.uiHandler.obtainMessage();
        msg.obj = result;
        msg.what = 10009;
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onWarning(int errCode) {
        // arg1 of -2 yields the override warning, and any other code yields the generic recovery
        // warning.
        Message msg = activity.uiHandler.obtainMessage(10008, errCode, 0);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void onCancelled() {
        activity.uiHandler.sendEmptyMessage(100013);
    }

    @Override
    public void onClose() {
        activity.uiHandler.sendEmptyMessage(100014);
    }

    @Override
    public void onError(int err, String desc) {
        // error code 3 is not reported to the user
        if (err == 3) return;

        // Other errors send the code in arg1, which the handler saves as pendingAction. The
        // description goes in obj for handlePasswordError.
        Message msg = activity.uiHandler.obtainMessage(100015);
        msg.obj = desc;
        msg.arg1 = err;
        activity.uiHandler.sendMessage(msg);
    }
}
