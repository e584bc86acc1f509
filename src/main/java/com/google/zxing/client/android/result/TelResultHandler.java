/*
 * Hands the scanned phone number's URI to the dialer through launchIntent.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/**
 * Opens the dialer with the scanned phone number.
 */
public final class TelResultHandler extends ResultHandler {

    public TelResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public void handleButtonPress(int index) {
        // The tel URI is parsed as given. ACTION_DIAL only fills in the dialer and places no call.
        launchIntent(new Intent(Intent.ACTION_DIAL,
                Uri.parse(((TelParsedResult) result).getTelURI())));
    }
}
