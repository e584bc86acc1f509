/*
 * Answers the logout confirmation dialog. On button code 0 it logs the stored session out and then
 * clears the saved notebook selection, so a later form no longer shows that notebook; other codes
 * do nothing.
 */
package com.sollato.tablet.enclipper;

import android.content.DialogInterface;

import com.evernote.client.oauth.android.EvernoteSession;

class LogoutClickListener implements android.content.DialogInterface.OnClickListener {
    final EvernoteClipper clipper;
    final EvernoteSession session;

    LogoutClickListener(EvernoteClipper clipper, EvernoteSession session) {
        this.clipper = clipper;
        this.session = session;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0: {
            session.logOut(clipper.activity);
            // we need clear notebook selection
            NotebookPrefs.getInstance().clearSelectedNotebook(clipper.activity);
            break;
        }

        default:
            break;
        }
    }
}
