/*
 * Suggestion callbacks from a floating tab's title bar: selecting a suggestion only writes its
 * text into the URL field, while an action on it hands the text to finishInput; extra is only
 * logged.
 */
package com.sollato.tablet.floating;

import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.SuggestionListener;

class TitleBarCallback implements SuggestionListener {
    final WinTab tab;

    TitleBarCallback(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onUrlSelected(String txt) {
        Logger.debug("wintab", "titlebar suggest, search, txt=" + txt);
        tab.titleBar.setUrl(txt);
    }

    @Override
    public void onUrlAction(String txt, int actionId, String extra) {
        Logger.debug("wintab", "titlebar suggest, select, txt=" + txt
                + ", extra=" + extra);
        tab.finishInput(txt);
    }

}
