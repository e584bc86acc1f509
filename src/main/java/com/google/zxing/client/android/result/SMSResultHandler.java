/*
 * Opens a text message to the first scanned number through an smsto: URI, adds the body when there
 * is one, and starts it through launchIntent.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/**
 * Starts a text message to the scanned number, with the scanned body.
 */
public final class SMSResultHandler extends ResultHandler {

    public SMSResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public void handleButtonPress(int index) {
        SMSParsedResult sms = (SMSParsedResult) result;
        String[] numbers = sms.getNumbers();
        // A null or empty number list gives a bare "smsto:" URI. With several numbers only the
        // first is used.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + (numbers != null && numbers.length > 0 ? numbers[0] : "")));
        if (sms.getBody() != null) {
            intent.putExtra("sms_body", sms.getBody());
        }
        launchIntent(intent);
    }
}
