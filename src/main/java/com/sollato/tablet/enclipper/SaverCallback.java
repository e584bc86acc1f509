package com.sollato.tablet.enclipper;

import android.view.ViewGroup;

/**
 * What EvernoteSaver asks of its host while the save form is open.
 */
public interface SaverCallback {
    void showSaverView(ViewGroup saverView);

    void onSaverClosed();

    /**
     * False keeps the form open, e.g. while an upload still runs.
     */
    boolean canStartClip();

    void onSelectionReady(EvernoteSelection selection);

    void onLogoutRequested();
}
