/*
 * Handles a tap on a row of the forward-history popup: closes the popup, then moves the current
 * tab forward through its history.
 */
package com.sollato.tablet.view;

import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.browser.Tab;

class ForwardHistoryClickListener implements AdapterView.OnItemClickListener {
    final TitleBar titleBar;

    ForwardHistoryClickListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
        titleBar.forwardHistoryPopup.dismiss();
        Tab current = titleBar.controller.getCurrentTab();
        // Row 0 gives +1 and row 2 gives +3, mirroring the back list's negative counts; with no
        // current tab nothing moves.
        if (current != null) current.goBackOrForward(p_position + 1);
    }
}
