/*
 * Checked exception carrying an ErrorInfo; every constructor ends in the (ErrorInfo, Exception)
 * one, which takes the message from ErrorInfo.getMessage, so a null ErrorInfo throws
 * NullPointerException.
 */
package com.sollato.tablet.error;

public class CodedException extends Exception {
    ErrorInfo error;

    public CodedException(ErrorInfo e) {
        this(e, null);
    }

    public CodedException(int errCode, String errMsg) {
        this(new ErrorInfo(errCode, errMsg));
    }

    public CodedException(ErrorInfo e, Exception cause) {
        super(e.getMessage(), cause);
        error = e;
    }

    public CodedException(int errCode, String errMsg, Exception cause) {
        this(new ErrorInfo(errCode, errMsg), cause);
    }

    public ErrorInfo getError() { return error; }
}
