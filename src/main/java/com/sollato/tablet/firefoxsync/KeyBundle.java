/*
 * Splits 64 bytes, derived from the master key with the label "Sync-AES_256_CBC-HMAC256", into a
 * 32-byte encryption key and a 32-byte HMAC key. The getters hand back these same arrays.
 */
package com.sollato.tablet.firefoxsync;

public class KeyBundle {

    final JPakePairing owner;

    private byte[] encKey;
    private byte[] hmacKey;

    public KeyBundle(JPakePairing account, byte[] masterKey) throws CryptoException {
        this.owner = account;

        byte[] bundle = CryptoUtils.deriveKeyBytes(
                masterKey, CryptoUtils.toAsciiBytes("Sync-AES_256_CBC-HMAC256"), 64);
        encKey = CryptoUtils.subArray(bundle, 0, 32);
        hmacKey = CryptoUtils.subArray(bundle, 32, 32);
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public byte[] getHmacKey() {
        return hmacKey;
    }
}
