package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.zxing.client.result.ParsedResult;

/**
 * The browser's own action for a scanned barcode of one kind. Button index 0 is the first (and
 * only) action; it starts the app that handles that kind of data.
 */
public abstract class ResultHandler {
    protected final Activity activity;
    protected final ParsedResult result;

    protected ResultHandler(Activity activity, ParsedResult result) {
        this.activity = activity;
        this.result = result;
    }

    public abstract void handleButtonPress(int index);

    /** Starts the intent; nothing happens when no app takes it. */
    protected void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this kind of data
        }
    }
}
