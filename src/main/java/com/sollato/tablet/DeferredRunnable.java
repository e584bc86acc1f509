/*
 * Shows the controller's upgrade prompt when the current theme's compat level is anything other
 * than 0.
 */
package com.sollato.tablet;

import com.sollato.tablet.theme.ThemeManager;

class DeferredRunnable implements Runnable {
    final MainController owner;

    DeferredRunnable(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ThemeManager themeMgr = ThemeManager.getInstance();
        if (themeMgr.getCurrentTheme().getCompatLevel() != 0) {
            owner.showUpgradePrompt();
        }
    }
}
