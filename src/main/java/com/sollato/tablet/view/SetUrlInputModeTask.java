/*
 * Runnable that sets the URL input view to the mode given at construction each time it runs.
 */
package com.sollato.tablet.view;

class SetUrlInputModeTask implements Runnable {
    final UrlInputView urlInputView;
    final int mode;

    SetUrlInputModeTask(UrlInputView urlInputView, int mode) {
        this.urlInputView = urlInputView;
        this.mode = mode;
    }

    @Override
    public void run() {
        urlInputView.setUrlInputMode(mode);
    }
}
