package com.sollato.tablet.firefoxsync.account;

import java.security.GeneralSecurityException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Computes the Authorization header of one request, right before it is sent.
 */
public interface AuthHeaderProvider {
    Header getAuthHeader(HttpRequestBase request, HttpContext context, DefaultHttpClient client)
            throws GeneralSecurityException;
}
