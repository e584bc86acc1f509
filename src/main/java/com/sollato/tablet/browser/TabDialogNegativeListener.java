package com.sollato.tablet.browser;

import android.content.DialogInterface;
import android.os.Message;

class TabDialogNegativeListener implements DialogInterface.OnClickListener {
    final Tab$4 owner;
    final Message resultMessage;

    TabDialogNegativeListener(Tab$4 owner0, Message resultMsg0) {
        owner = owner0;
        resultMessage = resultMsg0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.handleNewWindow(false, resultMessage);
    }
}
