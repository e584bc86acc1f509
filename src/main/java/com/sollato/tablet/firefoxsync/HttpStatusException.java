package com.sollato.tablet.firefoxsync;

import java.io.IOException;

/**
 * A sync server answered with a status of 300 or more. Being an IOException, it travels the same
 * paths as network failures; the steps single out 401 and 403 through getStatusCode.
 */
public class HttpStatusException extends IOException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String reason) {
        super("HTTP " + statusCode + " " + reason);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
