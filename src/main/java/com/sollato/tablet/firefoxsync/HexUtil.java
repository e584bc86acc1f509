/*
 * Hex-encodes and decodes bytes through one shared HexCodec. Each call collects output in a fresh
 * ByteArrayOutputStream, and any IOException from the codec is rethrown as an unchecked
 * RuntimeException.
 */
package com.sollato.tablet.firefoxsync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HexUtil {
    private static final HexCodec CODEC = new HexCodec();

    /**
     * Encodes the whole array; a null array throws NullPointerException at bytes.length.
     */
    public static byte[] encode(byte[] bytes) {
        return encode(bytes, 0, bytes.length);
    }

    public static byte[] encode(byte[] bytes, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            CODEC.encode(bytes, offset, length, out);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
        return out.toByteArray();
    }

    public static byte[] decode(String hexStr) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            CODEC.decode(hexStr, out);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
        return out.toByteArray();
    }
}
