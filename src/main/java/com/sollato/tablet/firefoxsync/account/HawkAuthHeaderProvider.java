/*
 * Signs each request with a Hawk Authorization header built from the id and key given at
 * construction. Each call takes the current time in seconds and a fresh random nonce, and reads
 * method, path, query, host and port from the request URI. It builds the normalized string from
 * these and signs it with HMAC-SHA256 under the key. It then returns id, ts, nonce and mac as the
 * header value; the context and client arguments are not read.
 */
package com.sollato.tablet.firefoxsync.account;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

/**
 * Hawk request signing: the MAC is HMAC-SHA256 over "hawk.1.header", time stamp, nonce, method,
 * path with query, host, port, an empty payload hash and an empty ext, each followed by "\n".
 */
public class HawkAuthHeaderProvider implements AuthHeaderProvider {
    /**
     * One generator shared by every instance and call, so each header gets its own unpredictable
     * nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String id;
    private final byte[] key;

    public HawkAuthHeaderProvider(String id, byte[] key) {
        this.id = id;
        this.key = key;
    }

    @Override
    public Header getAuthHeader(HttpRequestBase request, HttpContext context,
            DefaultHttpClient client) throws GeneralSecurityException {
        // Hawk time stamps are in whole seconds, so the milliseconds are divided down.
        long ts = System.currentTimeMillis() / 1000;
        byte[] nonceBytes = new byte[8];
        RANDOM.nextBytes(nonceBytes);
        // Eight random bytes give a 12-character Base64 nonce; NO_WRAP keeps it free of the line
        // break Android's Base64 would otherwise append.
        String nonce = Base64.encodeToString(nonceBytes, Base64.NO_WRAP);

        URI uri = request.getURI();
        // Raw path and raw query keep their percent-encoding, so what is signed matches the bytes
        // sent, e.g. "/1.5/42/storage/tabs?full=1".
        String resource = uri.getRawPath();
        if (uri.getRawQuery() != null) {
            resource += "?" + uri.getRawQuery();
        }
        int port = uri.getPort();
        // getPort is -1 when the URL names no port, so the scheme's default is signed: 443 for
        // https, 80 for anything else.
        if (port < 0) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n"
                + request.getMethod().toUpperCase(Locale.US) + "\n" + resource + "\n"
                + uri.getHost().toLowerCase(Locale.US) + "\n" + port + "\n\n\n";

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        String signature = Base64.encodeToString(
                mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        return new BasicHeader("Authorization", "Hawk id=\"" + id + "\", ts=\"" + ts
                + "\", nonce=\"" + nonce + "\", mac=\"" + signature + "\"");
    }
}
