/*
 * Handles the positive button of the form-resubmission dialog by sending the owner's
 * cancelMessage, which onFormResubmission sets to the WebView's resend message, so the form is
 * posted again; both fields are then cleared.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;

class FormResubmitPositiveListener implements DialogInterface.OnClickListener {
    final TabWebViewClient owner;

    FormResubmitPositiveListener(TabWebViewClient owner0)
    {
        owner = owner0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try {
            if (owner.cancelMessage != null) {
                owner.cancelMessage.sendToTarget();
                owner.resendMessage = null;
                owner.cancelMessage = null;
            }
        } catch (Exception e) {

        }
    }
}
