/*
 * Opens a mail composer through a mailto: URI made from the first recipient, adds the subject and
 * body as extras when they are present, and starts it through launchIntent.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Starts an e-mail to the scanned address, with the scanned subject and body.
 */
public final class EmailAddressResultHandler extends ResultHandler {

    public EmailAddressResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public void handleButtonPress(int index) {
        EmailAddressParsedResult mail = (EmailAddressParsedResult) result;
        String[] to = mail.getTos();
        // With no recipients the URI is just "mailto:", so the intent still goes out with no
        // address. With two recipients only tos[0] is used.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + (to != null && to.length > 0 ? to[0] : "")));
        if (mail.getSubject() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        }
        if (mail.getBody() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, mail.getBody());
        }
        launchIntent(intent);
    }
}
