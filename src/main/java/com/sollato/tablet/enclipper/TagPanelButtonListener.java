package com.sollato.tablet.enclipper;

import android.view.View;

/**
 * Buttons of the notebook panel (its ok button is hidden): back to the form, choice unchanged.
 */
class TagPanelButtonListener implements View.OnClickListener {
    final EvernoteSaver saver;

    TagPanelButtonListener(EvernoteSaver saver) {
        this.saver = saver;
    }

    @Override
    public void onClick(View v) {
        saver.showForm();
    }
}
