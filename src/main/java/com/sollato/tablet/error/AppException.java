/*
 * Plain checked exception, built with or without a detail message.
 */
package com.sollato.tablet.error;

public class AppException extends Exception {
    public AppException() { super(); }
    public AppException(String detailMessage) { super(detailMessage); }
}
