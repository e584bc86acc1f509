/*
 * Checked exception that carries a numeric download status code with its message, such as 492 when
 * no unused file name can be found.
 */
package com.sollato.tablet.download;

class DownloadException extends Exception {
    public int errorCode;
    
    public DownloadException(int errorCode, final String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
    
    public DownloadException(int errorCode, final String msg, final Throwable cause) {
        super(msg, cause);
        this.errorCode = errorCode;
    }
}
