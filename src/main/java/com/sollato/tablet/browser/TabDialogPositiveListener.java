package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.os.Message;

class TabDialogPositiveListener implements DialogInterface.OnClickListener {
    final Tab$4 owner;
    final Message resultMessage;

    TabDialogPositiveListener(Tab$4 owner0, Message resultMsg0)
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
