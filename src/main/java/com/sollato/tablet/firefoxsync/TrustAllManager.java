/*
 * Server chains are passed to the platform's default X509 trust manager, which is looked up once
 * at construction. If none was found, every server chain is rejected with CertificateException.
 * Client chains are accepted with no checks, and getAcceptedIssuers returns null. The factory that
 * created this manager is kept in a field.
 */
package com.sollato.tablet.firefoxsync;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory factory;
    private final X509TrustManager platformTrustManager;

    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
        this.platformTrustManager = findPlatformTrustManager();
    }

    // Returns the system's default X509 trust manager, or null if none is available.
    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            tmf.init((KeyStore) null);
            // The first X509TrustManager in the returned array is used.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No trust manager available");
        }
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
