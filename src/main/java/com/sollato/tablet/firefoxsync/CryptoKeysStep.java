/*
 * Fetches the encrypted crypto keys record from storage, checks that it carries ciphertext, IV and
 * HMAC, and hands them to the session to unwrap either with the account's sync key (mode 1) or
 * with the account server's key bundle (mode 2). onStart builds the URL, onRun fetches and parses
 * it, and onFinish saves the record's Last-Modified time.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.account.AccountServer;

public class CryptoKeysStep extends SyncStep {
    
    private final int stepId = 5;
    
    private URI uri;
    /**
     * Last-Modified of the keys response in milliseconds; saved only in onFinish, after keys
     * loaded successfully.
     */
    private long keysTimestamp;
    
    public CryptoKeysStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
        
        // Same URL rule as the other storage steps: cluster URL plus "1.1/" and the user name, or
        // the storage endpoint; other modes stop with code 4.
        int mode = monitor.getServerMode();
        StringBuilder strBuilder = new StringBuilder();
        switch (mode) {
            case 1:
                strBuilder.append(monitor.getAccount().clusterUrl)
                .append("1.1/")
                .append(monitor.getAccount().userName);
                break;
            case 2:
                strBuilder.append(monitor.getAccountServer().storageEndpoint);
                break;
            default:
                throw new StageStopException(getStepId(), 4);
        }
        strBuilder.append("/")
        .append("storage/crypto/keys");
        
        try {
            uri = new URI(strBuilder.toString());
        } catch (URISyntaxException e) {
            throw new StageStopException(getStepId(), e);
        }
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();
        
        SyncRequest req = null;
        // Mode 1 uses basic auth; mode 2 passes the account server's auth header provider to the
        // session.
        try {
            switch (monitor.getServerMode()) {
                case 1:
                    req = monitor.fetchWithBasicAuth(monitor.getAccount().userName, monitor.getAccount().password, uri);
                    break;
                case 2:
                    AccountServer server = monitor.getAccountServer();
                    req = monitor.fetchWithAuthHeader(uri, null, server.authHeaderProvider);
                    break;
            }
        } catch (IOException e) {
            if (e instanceof HttpStatusException) {
                int code = ((HttpStatusException)e).getStatusCode();
                if (401 == code) {
                    throw new StageStopException(getStepId(), 401, e);
                } else if (403 == code) {
                    throw new StageStopException(getStepId(), 403, e);
                } else {
                    throw new StageStopException(getStepId(), e);
                }
            } else {
                throw new StageStopException(getStepId(), e);
            }
        } catch (HttpException e) {
            throw new StageStopException(getStepId(), e);
        }
  
        String keysInfo = req.getBody();
        // Parsing happens inside try so the request is released even when parsing or key loading
        // stops the step.
        try {
            parseKeys(keysInfo);
        } finally {
            req.release();
        }

        // Read after release, so getLastModified must not depend on the released body.
        keysTimestamp = req.getLastModified().getTime();
    }

    /**
     * Empty body stops with code 12, a malformed envelope or missing field stops without a
     * specific code, and any failure while unwrapping the keys stops with code 16.
     */
    private void parseKeys(String keysInfo) throws StageStopException {
        if (TextUtils.isEmpty(keysInfo))
            throw new StageStopException(getStepId(), 12, "get empty crypto5keys");

        String cipher = null;
        String iv = null;
        String hmac = null;
        try {
            // The three fields are read from the envelope's payload; getString throws if any is
            // absent, so validateKeys only sees present but possibly empty values.
            JSONObject response = new EncryptedRecord(keysInfo).getPayload();
            cipher = response.getString("ciphertext");
            iv = response.getString("IV");
            hmac = response.getString("hmac");
        } catch (JSONException e) {
            throw new StageStopException(getStepId(), e);
        }
        
        // Checked in order, so the first empty field decides the code: 13 for ciphertext, 14 for
        // IV, 15 for HMAC.
        validateKeys(cipher, iv, hmac);
        
        try {
            switch (monitor.getServerMode()) {
                case 1:
                    monitor.loadCryptoKeys(monitor.getAccount().userName, monitor.getAccount().syncKey, cipher, iv, hmac);
                    break;
                case 2:
                    RecordKeyBundle keyBundle = monitor.getAccountServer().getKeyBundle();
                    monitor.loadCryptoKeysWithBundle(keyBundle, cipher, iv, hmac);
                    break;
            }
        } catch (GeneralSecurityException e) {
            throw new StageStopException(getStepId(), 16, e);
        } catch (JSONException e) {
            throw new StageStopException(getStepId(), 16, e);
        } catch (UnsupportedEncodingException e) {
            throw new StageStopException(getStepId(), 16, e);
        } catch (CryptoException e) {
            throw new StageStopException(getStepId(), 16, e);
        }
    }

    /**
     * Stops the step when any of the three key parts is null or empty.
     */
    private void validateKeys(String cipher, String iv, String hmac) throws StageStopException {
        if (TextUtils.isEmpty(cipher))
            throw new StageStopException(getStepId(), 13, "empty crypto5keys cipher");
        if (TextUtils.isEmpty(iv))
            throw new StageStopException(getStepId(), 14, "empty crypto5keys IV");
        if (TextUtils.isEmpty(hmac))
            throw new StageStopException(getStepId(), 15, "empty crypto5keys hmac");
    }

    @Override
    public void onFinish() throws StageStopException {
        super.onFinish();
        // Written only after the keys loaded without error, because onRun would have stopped
        // first.
        SyncPreferences.getInstance().setCrypto5KeysLastModified(keysTimestamp);
    }

    @Override
    public int getStepId() {
        return stepId;
    }

}
