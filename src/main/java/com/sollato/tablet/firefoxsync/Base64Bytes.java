/*
 * Wraps a shared Base64 codec in static helpers that turn byte arrays into Base64 bytes and Base64
 * text back into raw bytes, collecting output in an in-memory buffer and rethrowing codec
 * IOExceptions as unchecked exceptions.
 */
package com.sollato.tablet.firefoxsync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Bytes {
    private static final Base64Codec codec = new Base64Codec();

    public static byte[] encode(byte[] bytes) {
        byte[] b64bytes;
        // For 4 input bytes this gives ((4 + 2) / 3) * 4 = 8, the padded encoded size; it only
        // sizes the buffer's initial capacity.
        int estimatedLength = ((bytes.length + 2) / 3) * 4;  // 3 bytes -> 4 characters
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(estimatedLength);
        try {
            codec.encode(bytes, 0, bytes.length, buffer);
            b64bytes = buffer.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return b64bytes;
    }

    public static byte[] decode(String str) {
        byte[] bytes;
        // An 8-character input gives 6; padding makes the real result shorter, and the buffer
        // grows if the guess is too small.
        int estimatedLength = (str.length() / 4) * 3;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(estimatedLength);
        try {
            codec.decode(str, buffer);
            bytes = buffer.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
        return bytes;
    }
}
