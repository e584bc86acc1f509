package com.sollato.tablet.error;

/**
 * Told by IabHelper.startSetup whether billing can be used.
 */
public interface SetupFinishedListener {
    void onSetupFinished(ErrorInfo result);
}
