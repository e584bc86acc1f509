package com.sollato.tablet.firefoxsync;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record crypto of the sync storage format and small helpers shared by the steps. A record payload
 * is {ciphertext, IV, hmac}: ciphertext and IV are Base64 of AES-256-CBC with PKCS#5 padding, and
 * hmac is the hex HMAC-SHA256 of the Base64 ciphertext text.
 */
public class SyncCrypto {
    private static final SyncCrypto INSTANCE = new SyncCrypto();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static SyncCrypto getInstance() {
        return INSTANCE;
    }

    /**
     * The server-side user name of an account: the lower-case Base32 of the SHA-1 of the
     * lower-cased email, so "Me@Example.com" and "me@example.com" map to the same 32 characters.
     */
    public String encodeAccountName(String account) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] digest = sha1.digest(account.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
        return Base32.encodeBase32(digest).toLowerCase(Locale.US);
    }

    /**
     * Checks the HMAC before decrypting, so a wrong key or a tampered record fails here with a
     * GeneralSecurityException instead of yielding garbage.
     */
    public String decrypt(Key encryptionKey, Key hmacKey, String ciphertext, String iv, String hmac)
            throws GeneralSecurityException {
        byte[] expected = HexUtil.decode(hmac);
        byte[] actual = hmacOf(hmacKey, ciphertext);
        if (!MessageDigest.isEqual(expected, actual)) {
            throw new GeneralSecurityException("HMAC mismatch, wrong key or corrupt record");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, encryptionKey, new IvParameterSpec(Base64Bytes.decode(iv)));
        byte[] plain = cipher.doFinal(Base64Bytes.decode(ciphertext));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * The cipher picks a fresh random IV for every call.
     */
    public JSONObject encrypt(RecordKeyBundle bundle, String plaintext)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, bundle.encryptionKey, RANDOM);
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        String ciphertext = new String(Base64Bytes.encode(encrypted), StandardCharsets.US_ASCII);

        JSONObject payload = new JSONObject();
        payload.put("ciphertext", ciphertext);
        payload.put("IV", new String(Base64Bytes.encode(cipher.getIV()), StandardCharsets.US_ASCII));
        payload.put("hmac", new String(HexUtil.encode(hmacOf(bundle.hmacKey, ciphertext)),
                StandardCharsets.US_ASCII));
        return payload;
    }

    private static byte[] hmacOf(Key hmacKey, String ciphertext)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(hmacKey);
        return mac.doFinal(ciphertext.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Query of a collection fetch: full records, and only those changed after the given time
     * (in milliseconds; the server counts seconds with two decimals). 0 asks for everything.
     */
    public static String buildNewerQuery(long millis) {
        String query = "?full=1";
        if (millis > 0) {
            query += "&newer=" + String.format(Locale.US, "%.2f", millis / 1000d);
        }
        return query;
    }

    /**
     * Server times are seconds with a fraction; 12.345 becomes 12345 ms.
     */
    public static long toTimestamp(double seconds) {
        return Math.round(seconds * 1000d);
    }

    /**
     * A record id of the storage format: 12 URL-safe Base64 characters from 9 random bytes.
     */
    public static String generateGuid() {
        byte[] bytes = new byte[9];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static boolean stringsEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean arrayContains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (stringsEqual(array.optString(i, null), value)) {
                return true;
            }
        }
        return false;
    }

    public static String formatTimestamp(long millis) {
        return String.format(Locale.US, "%tF %<tT.%<tL", millis);
    }
}
