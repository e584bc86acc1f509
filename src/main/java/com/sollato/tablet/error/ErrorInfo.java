package com.sollato.tablet.error;

/**
 * Outcome of a billing operation: the store's response code (0 is success; 1 user cancelled, 3
 * billing unavailable, 7 item already owned...) or one of IabHelper's own negative codes, with a
 * message for the log.
 */
public class ErrorInfo {
    private final int response;
    private final String message;

    public ErrorInfo(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "ErrorInfo: " + message + " (response " + response + ")";
    }
}
