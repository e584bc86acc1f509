package com.sollato.tablet.firefoxsync;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.account.AccountServer;
import com.sollato.tablet.firefoxsync.account.AuthHeaderProvider;

/**
 * State of one sync run shared by its steps: the account (mode 1, user name and password with
 * Basic auth) or the account server (mode 2, signed requests), the HTTP client, the bookmark keys
 * and the times the bookmark steps hand on to each other. Built per run and closed at its end.
 */
public class SyncSession {
    private final Context context;
    private final SyncHttpClient httpClient = new SyncHttpClient();
    private volatile boolean cancelled;

    private int serverMode;
    private SyncCredentials account;
    private AccountServer accountServer;
    private RecordKeyBundle bookmarkKeys;
    private BookmarkDatabaseWiper bookmarkDatabase;

    private long remoteBookmarkTime;
    private long localBookmarkTime;
    private long remoteUploadTime;
    private long localUploadTime;

    public SyncSession(Context context) {
        this.context = context;
    }

    /**
     * May be called from any thread; the steps stop at their next cancellation check.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void close() {
        httpClient.shutdown();
    }

    public void setCredentials(int mode, SyncCredentials credentials) {
        this.serverMode = mode;
        this.account = credentials;
    }

    public void setAccountServer(int mode, AccountServer server) {
        this.serverMode = mode;
        this.accountServer = server;
    }

    /**
     * 1 for the legacy account, 2 for the account server, 0 before either was set.
     */
    public int getServerMode() {
        return serverMode;
    }

    public SyncCredentials getAccount() {
        return account;
    }

    public AccountServer getAccountServer() {
        return accountServer;
    }

    public SyncHttpClient getHttpClientFactory() {
        return httpClient;
    }

    public SyncRequest fetchWithBasicAuth(String userName, String password, URI uri)
            throws IOException, HttpException {
        SyncRequest request = createBasicAuthRequest(userName, password, uri, null);
        request.send();
        return request;
    }

    /**
     * GET signed by the provider; a null context means a fresh one. A provider that fails to sign
     * gives an HttpException.
     */
    public SyncRequest fetchWithAuthHeader(URI uri, HttpContext context, AuthHeaderProvider provider)
            throws IOException, HttpException {
        SyncRequest request;
        try {
            request = buildSignedRequest(new HttpGet(uri), context, provider);
        } catch (GeneralSecurityException e) {
            throw new HttpException("cannot sign request: " + e.getMessage(), e);
        }
        request.send();
        return request;
    }

    /**
     * A POST of the entity when one is given, otherwise a GET; sent by SyncRequest.execute.
     */
    public SyncRequest createBasicAuthRequest(String userName, String password, URI uri,
            HttpEntity entity) {
        DefaultHttpClient client = httpClient.createBasicAuthClient(userName, password);
        return new SyncRequest(client, newRequest(uri, entity));
    }

    /**
     * Same as createBasicAuthRequest, signed by the account server's provider. A signing failure
     * is rethrown undeclared, like the errors of SyncRequest.execute.
     */
    public SyncRequest createTokenRequest(URI uri, HttpContext context, AuthHeaderProvider provider,
            HttpEntity entity) {
        try {
            return buildSignedRequest(newRequest(uri, entity), context, provider);
        } catch (GeneralSecurityException e) {
            throw SyncHttpClient.<RuntimeException>sneakyThrow(e);
        }
    }

    private static HttpRequestBase newRequest(URI uri, HttpEntity entity) {
        if (entity == null) {
            return new HttpGet(uri);
        }
        HttpPost post = new HttpPost(uri);
        post.setEntity(entity);
        return post;
    }

    private SyncRequest buildSignedRequest(HttpRequestBase request, HttpContext context,
            AuthHeaderProvider provider) throws GeneralSecurityException {
        DefaultHttpClient client = httpClient.createClient();
        if (provider != null) {
            request.addHeader(provider.getAuthHeader(request,
                    context != null ? context : new BasicHttpContext(), client));
        }
        return new SyncRequest(client, request);
    }

    /**
     * Mode 1: the key bundle that opens crypto/keys comes from the sync key (26 Base32 characters,
     * dashes allowed) and the user name.
     */
    public void loadCryptoKeys(String userName, String syncKey, String ciphertext, String iv,
            String hmac) throws GeneralSecurityException, JSONException,
            UnsupportedEncodingException, CryptoException {
        byte[] key = Base32.decodeBase32Text(syncKey.replace("-", "").toUpperCase(Locale.US));
        byte[] info = ("Sync-AES_256_CBC-HMAC256" + userName).getBytes("UTF-8");
        byte[] bundle = CryptoUtils.deriveKeyBytes(key, info, 64);
        loadCryptoKeysWithBundle(new RecordKeyBundle(CryptoUtils.subArray(bundle, 0, 32),
                CryptoUtils.subArray(bundle, 32, 32)), ciphertext, iv, hmac);
    }

    /**
     * Decrypts the crypto/keys payload {"default": [enc, hmac], "collections": {name: [enc,
     * hmac]}} (Base64 keys) and keeps the bookmarks pair, or the default pair when the bookmarks
     * have none of their own.
     */
    public void loadCryptoKeysWithBundle(RecordKeyBundle bundle, String ciphertext, String iv,
            String hmac) throws GeneralSecurityException, JSONException,
            UnsupportedEncodingException, CryptoException {
        JSONObject keys = new JSONObject(SyncCrypto.getInstance().decrypt(bundle.encryptionKey,
                bundle.hmacKey, ciphertext, iv, hmac));
        JSONArray pair = keys.getJSONArray("default");
        JSONObject collections = keys.optJSONObject("collections");
        if (collections != null && collections.has("bookmarks")) {
            pair = collections.getJSONArray("bookmarks");
        }
        bookmarkKeys = new RecordKeyBundle(Base64Bytes.decode(pair.getString(0)),
                Base64Bytes.decode(pair.getString(1)));
    }

    /**
     * Null until CryptoKeysStep loaded the keys.
     */
    public RecordKeyBundle getBookmarkKeys() {
        return bookmarkKeys;
    }

    public BookmarkDatabaseWiper getBookmarkDatabase() {
        if (bookmarkDatabase == null) {
            bookmarkDatabase = new BookmarkDatabaseWiper(context);
        }
        return bookmarkDatabase;
    }

    /**
     * Server time of the bookmark download (ms).
     */
    public long getRemoteBookmarkTime() {
        return remoteBookmarkTime;
    }

    public void setRemoteBookmarkTime(long time) {
        remoteBookmarkTime = time;
    }

    /**
     * Local time at which the download was applied (ms).
     */
    public long getLocalBookmarkTime() {
        return localBookmarkTime;
    }

    public void setLocalBookmarkTime(long time) {
        localBookmarkTime = time;
    }

    /**
     * Server time of the last upload batch (ms).
     */
    public long getRemoteUploadTime() {
        return remoteUploadTime;
    }

    public void setRemoteUploadTime(long time) {
        remoteUploadTime = time;
    }

    /**
     * Local time at which the upload started (ms).
     */
    public long getLocalUploadTime() {
        return localUploadTime;
    }

    public void setLocalUploadTime(long time) {
        localUploadTime = time;
    }
}
