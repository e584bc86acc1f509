/*
 * Answers a cancelled form-resubmission dialog by sending the owner's resendMessage, which
 * onFormResubmission fills with the WebView's don't-resend message, then clears both stored
 * messages so a later resubmission can open a new dialog.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;

class FormResubmitCancelListener implements DialogInterface.OnCancelListener {
    final TabWebViewClient owner;

    FormResubmitCancelListener(TabWebViewClient owner0)
    {
        owner = owner0;
    }

    @Override
    public void onCancel(DialogInterface dialog)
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
