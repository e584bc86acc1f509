package com.sollato.tablet.firefoxsync;

import java.security.Key;

/**
 * Holder object for the encryption and Hmac keys.
 */
class KeyBundle2 {
    /**
     * Both keys are final, so a bundle cannot be changed after construction.
     */
    public final Key encryptionKey; 
    public final Key hmacKey;

    public KeyBundle2(Key encryptionKey, Key hmacKey) {
        this.encryptionKey = encryptionKey;
        this.hmacKey = hmacKey;
    }
}
