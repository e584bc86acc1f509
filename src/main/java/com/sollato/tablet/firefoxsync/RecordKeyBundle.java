package com.sollato.tablet.firefoxsync;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Holder object for the encryption and Hmac keys.
 */
public class RecordKeyBundle {
    /**
     * Both keys are final, so a bundle cannot be changed after construction.
     */
    public final Key encryptionKey; 
    public final Key hmacKey;

    public RecordKeyBundle(Key encryptionKey, Key hmacKey) {
        this.encryptionKey = encryptionKey;
        this.hmacKey = hmacKey;
    }

    /**
     * Wraps raw key bytes: a 32-byte AES-256 key and a 32-byte HMAC-SHA256 key.
     */
    public RecordKeyBundle(byte[] encryptionKey, byte[] hmacKey) {
        this(new SecretKeySpec(encryptionKey, "AES"), new SecretKeySpec(hmacKey, "HmacSHA256"));
    }
}
