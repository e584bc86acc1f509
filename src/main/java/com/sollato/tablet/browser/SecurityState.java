package com.sollato.tablet.browser;

/**
 * How far the page in a tab can be trusted; the title bar's lock icon follows it.
 */
public enum SecurityState {
    /** Not loaded over HTTPS. */
    SECURITY_STATE_NOT_SECURE,
    /** Loaded over HTTPS, with all its parts. */
    SECURITY_STATE_SECURE,
    /** An HTTPS page that also loaded parts over plain HTTP. */
    SECURITY_STATE_MIXED,
    /** An HTTPS page whose certificate had an error the user let pass. */
    SECURITY_STATE_BAD_CERTIFICATE
}
