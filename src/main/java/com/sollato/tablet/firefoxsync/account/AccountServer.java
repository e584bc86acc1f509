package com.sollato.tablet.firefoxsync.account;

import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.CryptoException;
import com.sollato.tablet.firefoxsync.CryptoUtils;
import com.sollato.tablet.firefoxsync.HexUtil;
import com.sollato.tablet.firefoxsync.HttpStatusException;
import com.sollato.tablet.firefoxsync.RecordKeyBundle;
import com.sollato.tablet.firefoxsync.StageStopException;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.firefoxsync.SyncRequest;
import com.sollato.tablet.firefoxsync.SyncSession;

/**
 * A signed-in account of the account server (sync mode 2) and its state, saved as JSON in
 * SyncPreferences together with a state label. The label moves engaged (signed in, holding a
 * session token and a key-fetch token) -> cohabiting (holding kB) -> married (holding a signed
 * certificate of a key pair); every sync then trades a certificate assertion for storage
 * credentials at the token server.
 * <p>
 * State keys: email, uid, authServer and tokenServer (URLs), sessionToken, keyFetchToken,
 * unwrapBKey, kB (hex), publicKey, privateKey (Base64 X.509 / PKCS#8, RSA), certificate.
 */
public class AccountServer {
    private static final String INFO_PREFIX = "identity.mozilla.com/picl/v1/";

    /**
     * Storage base URL of the account, without a trailing "/"; set by the token exchange.
     */
    public String storageEndpoint;
    /**
     * Signs storage requests with the credentials of the token exchange.
     */
    public AuthHeaderProvider authHeaderProvider;

    final JSONObject state;
    KeyPair keyPair;

    AccountServer(JSONObject state) {
        this.state = state;
    }

    public static AccountServer fromJson(String json)
            throws JSONException, InvalidKeySpecException, NoSuchAlgorithmException {
        AccountServer server = new AccountServer(new JSONObject(json));
        if (server.state.has("privateKey")) {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            server.keyPair = new KeyPair(
                    factory.generatePublic(new X509EncodedKeySpec(
                            Base64.decode(server.state.getString("publicKey"), Base64.NO_WRAP))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(
                            Base64.decode(server.state.getString("privateKey"), Base64.NO_WRAP))));
        }
        return server;
    }

    /**
     * The bookmark-collection keys of the account: 64 bytes derived from kB, AES key first.
     */
    public RecordKeyBundle getKeyBundle() throws JSONException, CryptoException {
        byte[] bytes = hkdf(HexUtil.decode(state.getString("kB")), "oldsync", 64);
        return new RecordKeyBundle(CryptoUtils.subArray(bytes, 0, 32), CryptoUtils.subArray(bytes, 32, 32));
    }

    /**
     * HKDF-SHA256 with an empty salt and the info INFO_PREFIX + name.
     */
    static byte[] hkdf(byte[] secret, String name, int length) throws CryptoException {
        byte[] prk = CryptoUtils.hmacSha256(secret, new byte[32]);
        return CryptoUtils.deriveKeyBytes(prk, CryptoUtils.toAsciiBytes(INFO_PREFIX + name), length);
    }

    /**
     * Hawk credentials of a token of the account server: HKDF(token, name) gives the id (hex of
     * the first 32 bytes) and the MAC key (the next 32).
     */
    static HawkAuthHeaderProvider tokenAuth(byte[] derived) {
        return new HawkAuthHeaderProvider(
                new String(HexUtil.encode(derived, 0, 32), StandardCharsets.US_ASCII),
                CryptoUtils.subArray(derived, 32, 32));
    }

    HawkAuthHeaderProvider sessionAuth() throws JSONException, CryptoException {
        return tokenAuth(hkdf(HexUtil.decode(state.getString("sessionToken")), "sessionToken", 64));
    }

    /**
     * POSTs the body as JSON, or GETs when it is null, and parses the JSON reply. A null provider
     * sends the request unsigned.
     */
    static JSONObject call(SyncSession session, String url, JSONObject body,
            AuthHeaderProvider auth) throws IOException, HttpException, JSONException {
        URI uri = URI.create(url);
        SyncRequest request;
        if (body == null) {
            request = session.fetchWithAuthHeader(uri, null, auth);
        } else {
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            entity.setContentType("application/json");
            request = session.createTokenRequest(uri, null, auth, entity);
            // Throws the IOException undeclared, which this method declares.
            request.execute();
        }
        JSONObject reply = new JSONObject(request.getBody());
        request.release();
        return reply;
    }

    /**
     * Stop code of a failed account step: 401 and 403 keep the HTTP status, crypto and JSON
     * failures give 16, the rest the code of the cause's type.
     */
    static StageStopException stop(int stepId, Exception e) {
        if (e instanceof HttpStatusException) {
            int status = ((HttpStatusException) e).getStatusCode();
            if (status == 401 || status == 403) {
                return new StageStopException(stepId, status, e);
            }
        }
        if (e instanceof CryptoException || e instanceof GeneralSecurityException
                || e instanceof JSONException) {
            return new StageStopException(stepId, 16, e);
        }
        return new StageStopException(stepId, e);
    }

    void setKeyPair(KeyPair pair) throws JSONException {
        keyPair = pair;
        state.put("publicKey", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        state.put("privateKey", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
    }

    /**
     * A certificate-backed assertion for the audience (an origin such as "https://host:port"):
     * the certificate, "~", and a JWS (RS256) of {exp, aud} signed with the certified key, valid
     * for five minutes.
     */
    String createAssertion(String audience) throws JSONException, GeneralSecurityException {
        JSONObject header = new JSONObject().put("alg", "RS256");
        JSONObject claims = new JSONObject()
                .put("exp", System.currentTimeMillis() + 5 * 60 * 1000L)
                .put("aud", audience);
        String signed = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(signed.getBytes(StandardCharsets.US_ASCII));
        return state.getString("certificate") + "~" + signed + "." + base64Url(signature.sign());
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Stores the state as sync mode 2 under the given label.
     */
    void save(String label) {
        SyncPreferences prefs = SyncPreferences.getInstance();
        prefs.setVersion(2);
        prefs.setAccountState(state.toString());
        prefs.setAccountStateLabel(label);
    }
}
