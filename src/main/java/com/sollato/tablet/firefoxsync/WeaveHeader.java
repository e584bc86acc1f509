package com.sollato.tablet.firefoxsync;

/**
 * The sync server's own response headers that WeaveResponse reads.
 */
public enum WeaveHeader {
    /** The server's time, in seconds with a fraction. */
    X_WEAVE_TIMESTAMP("X-Weave-Timestamp"),
    /** The least number of seconds the client should wait before its next request. */
    X_WEAVE_BACKOFF("X-Weave-Backoff");

    private final String headerName;

    WeaveHeader(String headerName) {
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }
}
