/*
 * An exception that carries an integer code alongside its message.
 */
package com.sollato.tablet.firefoxsync;

public class CodedException extends Exception {
    int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

}
