/*
 * Runnable that clears the title bar's focus each time it is run.
 */
package com.sollato.tablet.view;

class ClearFocusTask implements Runnable {
    final TitleBar titleBar;

    ClearFocusTask(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void run() {
        titleBar.clearFocus();
    }
}
