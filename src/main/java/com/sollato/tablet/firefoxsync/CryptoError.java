package com.sollato.tablet.firefoxsync;

/**
 * The step of a crypto operation that failed, carried by CryptoException.
 */
public enum CryptoError {
    AES_ENCRYPT_ERROR,
    AES_DECRYPT_ERROR,
    SHA_ERROR
}
