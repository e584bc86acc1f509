/*
 * Handles the negative button of the form-resubmission dialog the same way as a cancel: it sends
 * the owner's resendMessage (the WebView's don't-resend message) and clears both fields.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;

class FormResubmitNegativeListener implements DialogInterface.OnClickListener {
    final TabWebViewClient owner;

    FormResubmitNegativeListener(TabWebViewClient owner0)
    {
        owner = owner0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try {
            if (owner.resendMessage != null) {
                owner.resendMessage.sendToTarget();
                owner.resendMessage = null;
                owner.cancelMessage = null;
            }
        } catch (Exception e) {

        }

    }
}
