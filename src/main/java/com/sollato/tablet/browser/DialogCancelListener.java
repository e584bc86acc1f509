/*
 * Reports an in-app billing error through Browser when its dialog is cancelled.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        Browser.notifyIabError();
    }

}
