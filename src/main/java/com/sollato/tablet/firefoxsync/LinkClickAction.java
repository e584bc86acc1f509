/*
 * Link action that schedules the progress dialog to close and returns the login screen to its
 * chooser page.
 */
package com.sollato.tablet.firefoxsync;

class LinkClickAction implements ClickAction {

    final UILoginActivity activity;

    LinkClickAction(UILoginActivity activity) {
        this.activity = activity;
    }

    public void onClick() {
        activity.progressDialog.scheduleDismissDialog(null);
        activity.showChooserPage();
    }

}
