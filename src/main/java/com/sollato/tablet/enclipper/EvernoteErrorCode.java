/*
 * Failure kinds that ReUploadActivity parses from an intent extra by name.
 */
package com.sollato.tablet.enclipper;

public enum EvernoteErrorCode {
    UNKNOWN,
    QUOTA_REACHED,
    INVALID_AUTH,
    AUTH_EXPIRED,
    BAD_DATA_FORMAT,
    NOTEBOOK_NOT_FOUND
}
