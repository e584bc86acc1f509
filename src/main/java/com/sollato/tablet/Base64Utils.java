package com.sollato.tablet;

/**
 * Static decode helper built on Base64Decoder. The flags are passed to the decoder unchanged.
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
        // Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

        // The true argument marks this as the final chunk. A decode failure throws instead of
        // returning partial output.
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.outputLength];
        // For example, len 8 allocates 6 bytes; if only 5 were written, a 5-byte copy is returned.
        System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
        return temp;
    }

    private Base64Utils() { }  // not instantiable
}
