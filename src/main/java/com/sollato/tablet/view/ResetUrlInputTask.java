/*
 * Runnable that sets the URL input view's mode to 2 each time it runs, whatever mode it was in.
 */
package com.sollato.tablet.view;

class ResetUrlInputTask implements Runnable {
    final UrlInputView urlInputView;

    ResetUrlInputTask(UrlInputView urlInputView) {
        this.urlInputView = urlInputView;
    }

    @Override
    public void run() {
        urlInputView.setUrlInputMode(2);
    }
}
