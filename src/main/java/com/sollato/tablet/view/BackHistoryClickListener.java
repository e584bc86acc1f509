/*
 * Handles a tap on a row of the title bar's back-history popup by closing the popup and moving the
 * current tab back through its history.
 */
package com.sollato.tablet.view;

import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.browser.Tab;

class BackHistoryClickListener implements AdapterView.OnItemClickListener {
    final TitleBar titleBar;

    BackHistoryClickListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        titleBar.backHistoryPopup.dismiss();
        Tab current = titleBar.controller.getCurrentTab();
        // Row 0 gives -1 and row 2 gives -3, so the nearest entry is one step back; with no
        // current tab nothing moves.
        if (current != null) current.goBackOrForward((position+1) * -1);
    }
}
