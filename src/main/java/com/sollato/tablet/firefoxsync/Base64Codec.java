package com.sollato.tablet.firefoxsync;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 codec behind Base64Bytes: encodes without line breaks and decodes text that may
 * contain them.
 */
public class Base64Codec {

    /**
     * Writes the Base64 text of data[off..off+length) and returns the number of bytes written.
     */
    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        byte[] encoded = Base64.encode(data, off, length, Base64.NO_WRAP);
        out.write(encoded);
        return encoded.length;
    }

    public int decode(String data, OutputStream out) throws IOException {
        byte[] decoded;
        try {
            decoded = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid base64 text: " + e.getMessage());
        }
        out.write(decoded);
        return decoded.length;
    }
}
