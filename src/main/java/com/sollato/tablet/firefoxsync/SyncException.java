/*
 * Checked exception that carries an integer error code with either a cause or a message.
 */
package com.sollato.tablet.firefoxsync;

public class SyncException extends Exception {

    int errorCode;

    public SyncException(int errorCode, Throwable e) {
        super(e);
        this.errorCode = errorCode;
    }

    public SyncException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

}
