package com.sollato.tablet.floating;

import android.content.DialogInterface;

/**
 * Closes the window of the tab once the user confirms quitting it.
 */
class QuitConfirmListener implements DialogInterface.OnClickListener {
    final WinTab tab;

    QuitConfirmListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        tab.dismissFullScreen();
        tab.standOutWindow.startService(StandOutWindow.getCloseIntent(tab.standOutWindow,
                tab.floatingWindow.cls, tab.floatingWindow.id));
    }
}
