/*
 * Positive button: sends the stored result message straight to its target, unlike the negative
 * button, which routes it through handleNewWindow.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.os.Message;

class TabDialogPositiveListener implements DialogInterface.OnClickListener {
    final TabChromeClient owner;
    final Message resultMessage;

    TabDialogPositiveListener(TabChromeClient owner0, Message resultMsg0)
    {
        owner = owner0;
        resultMessage = resultMsg0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        resultMessage.sendToTarget();
    }
}
