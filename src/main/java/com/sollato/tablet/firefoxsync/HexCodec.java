/*
 * Converts bytes to and from hex text, two digits per byte with the high nibble first.
 */
package com.sollato.tablet.firefoxsync;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lower-case hexadecimal codec behind HexUtil. Decoding skips whitespace and accepts either case.
 */
public class HexCodec {
    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        for (int i = off; i < off + length; i++) {
            // The mask drops the sign bits the shift carries from a negative byte: 0xA5 shifts to
            // -6, and the mask turns that into 10, which gives 'a'.
            out.write(DIGITS[(data[i] >> 4) & 0x0f]);
            out.write(DIGITS[data[i] & 0x0f]);
        }
        return length * 2;
    }

    public int decode(String data, OutputStream out) throws IOException {
        int count = 0;
        // -1 means no digit is waiting; any other value is the high nibble of the byte being read.
        int high = -1;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            // Character.digit gives -1 for any character that is not a hex digit, upper or lower
            // case.
            int nibble = Character.digit(c, 16);
            if (nibble < 0) {
                throw new IOException("invalid hex character '" + c + "' at " + i);
            }
            if (high < 0) {
                high = nibble;
            } else {
                out.write((high << 4) | nibble);
                high = -1;
                count++;
            }
        }
        // A leftover digit means the text ended mid-byte, and the bytes already written to out
        // stay there.
        if (high >= 0) {
            throw new IOException("odd number of hex digits");
        }
        // Counts bytes written, so "0a ff" gives 2.
        return count;
    }
}
