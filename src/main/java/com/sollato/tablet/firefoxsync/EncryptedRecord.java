/*
 * Holds a sync record as JSON plus an optional id and converts it between cleartext and the
 * encrypted form. In a server record, the payload field is itself a JSON string holding
 * ciphertext, IV and hmac. decrypt parses that string and passes the parts to SyncCrypto with the
 * bundle's two keys. encrypt works the other way: it encrypts the whole held JSON and wraps the
 * result, with the id, in a new envelope.
 */
package com.sollato.tablet.firefoxsync;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedRecord {
    private String id;
    private JSONObject json;

    /**
     * Every constructor without an id leaves it null; encrypt then puts a null id, which org.json
     * treats as removing the key, so the output has no id field.
     */
    public EncryptedRecord(String payload) throws JSONException {
        this(null, new JSONObject(payload));
    }

    public EncryptedRecord(JSONObject payload) {
        this(null, payload);
    }

    public EncryptedRecord(String id, JSONObject payload) {
        this.json = payload;
        this.id = id;
    }

    public long getModified() throws JSONException {
        return SyncCrypto.toTimestamp(this.json.getDouble("modified"));
    }

    public JSONObject getPayload() throws JSONException {
        // The payload is stored as a string of JSON, so it is parsed a second time here.
        return new JSONObject(this.json.getString("payload"));
    }

    public JSONObject decrypt(RecordKeyBundle keyBundle)
            throws GeneralSecurityException, JSONException {
        JSONObject payload = this.getPayload();

        Key encryptionKey = keyBundle.encryptionKey;
        Key hmacKey = keyBundle.hmacKey;

        String ciphertext = payload.getString("ciphertext");
        String iv = payload.getString("IV");
        String hmac = payload.getString("hmac");

        String plaintext = SyncCrypto.getInstance().decrypt(encryptionKey, hmacKey, ciphertext, iv, hmac);
        return new JSONObject(plaintext);
    }

    public JSONObject encrypt(RecordKeyBundle bundle)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {
        String plaintext = json.toString();
        JSONObject output = new JSONObject();
        JSONObject payload = SyncCrypto.getInstance().encrypt(bundle, plaintext);
        output.put("id", id);
        output.put("payload", payload.toString());
        return output;
    }
}
