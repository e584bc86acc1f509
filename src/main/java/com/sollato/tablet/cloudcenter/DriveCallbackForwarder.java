/*
 * Implements the callback the Drive service calls and hands each event the activity acts on to
 * activity.uiHandler as a Message. The UI work then happens on the handler's thread, not on the
 * thread the Binder call arrives on. The message codes used here must match the ones
 * DriveMessageHandler switches on. Callbacks with empty bodies drop their events.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Message;

import com.sollato.tablet.util.Logger;

import java.util.List;

class DriveCallbackForwarder extends DataCallbackStub {

    final GoogleDriveActivity activity;

    DriveCallbackForwarder(GoogleDriveActivity googleDriveActivity) {
        activity = googleDriveActivity;
    }

    @Override
    public boolean startIntent(Intent intent, int i) {
        // Code 10000 carries the Intent as obj and i in arg1. It reports true as soon as the
        // message is queued, before the handler has started anything.
        Message message = activity.uiHandler.obtainMessage(10000, intent);
        message.arg1 = i;
        activity.uiHandler.sendMessage(message);
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int i) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onResult(GoogleDriveResult googledriveresult) {
    }

    @Override
    public void onStatus(int i) {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onSingleResult(GoogleDriveResult x) {
    }

    @Override
    public void onWarning(int i) {
    }

    @Override
    public void onLoginRequired() {
        activity.uiHandler.sendEmptyMessage(10010);
    }

    @Override
    public void onListLoaded(List<GoogleDriveFile> filelist) {
        Logger.debug("ds", "onLoadListSucceed size = " + filelist.size());
        // Code 100012 passes the list itself as obj; the handler either shows it or shows the
        // no-files hint.
        Message message = activity.uiHandler.obtainMessage(100012, filelist);
        activity.uiHandler.sendMessage(message);
    }

    @Override
    public void onLoadFailed(int i) {
        // Code 10011 carries the failure code in arg1, which the handler does not read.
        Message message = activity.uiHandler.obtainMessage(10011, i, 0);
        activity.uiHandler.sendMessage(message);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onClose() {
        activity.uiHandler.sendEmptyMessage(100014);
    }

    @Override
    public void onError(int i, String s) {
        // Code 10005 keeps only the message string s; the numeric code i is not forwarded.
        Message message = activity.uiHandler.obtainMessage();
        message.what = 10005;
        message.obj = s;
        activity.uiHandler.sendMessage(message);
    }
}
