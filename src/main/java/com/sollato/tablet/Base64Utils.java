package com.sollato.tablet;

import android.util.Base64;

/**
 * Static decode helper built on android.util.Base64. The flags are passed to the decoder unchanged.
 */
public class Base64Utils {
    /**
     * Base64-decode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to decode
     * @param flags controls certain features of the decoded output.
     */
    public static byte[] decode(byte[] input, int flags) {
        // This decodes the whole array. A null input throws NullPointerException on input.length.
        return decode(input, 0, input.length, flags);
    }

    /**
     * Base64-decode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input  the data to decode
     * @param offset the position within the input array at which to start
     * @param len    the number of bytes of input to decode
     * @param flags  controls certain features of the decoded output.
     */
    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        // android.util.Base64 throws IllegalArgumentException("bad base-64") on bad input.
        return Base64.decode(input, offset, len, flags);
    }

    private Base64Utils() { }  // not instantiable
}
