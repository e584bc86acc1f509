/*
 * Applies the theme picked in the search engine dialog, asks the browser controller to refresh its
 * theme, then closes the dialog.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.BrowserController;
import com.sollato.tablet.theme.ThemeManager;

class ConfirmClickListener implements View.OnClickListener {
    final SearchEngineDialog dialog;

    ConfirmClickListener(SearchEngineDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Themes are compared by reference, and the second argument to setCurrentTheme is true
        // only when the pick differs from the theme current when the dialog opened.
        if (dialog.selectedEngine != dialog.currentEngine) {
            ThemeManager t = ThemeManager.getInstance();
            t.setCurrentTheme(dialog.selectedEngine, true);
        } else {
            ThemeManager t = ThemeManager.getInstance();
            t.setCurrentTheme(dialog.selectedEngine, false);
        }
        BrowserController controller = dialog.activity.getBrowserController();
        // With no controller the refresh is skipped, but the dialog still closes.
        if (controller != null)
            controller.refreshTheme();

        dialog.dismiss();
    }
}
