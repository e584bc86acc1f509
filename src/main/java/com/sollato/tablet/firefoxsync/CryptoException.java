package com.sollato.tablet.firefoxsync;

/**
 * Wraps a failure of the low-level crypto helpers together with the step that failed.
 */
public class CryptoException extends Exception {
    private final CryptoError error;

    public CryptoException(CryptoError error, String message) {
        super(error + ": " + message);
        this.error = error;
    }

    public CryptoError getError() {
        return error;
    }
}
