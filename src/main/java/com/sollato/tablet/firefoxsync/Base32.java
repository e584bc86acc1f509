/*
 * Converts between byte arrays and the 32-character alphabet in table, five bits per character,
 * most significant bit first. encodeBase32 emits one character per 5-bit group with no padding
 * characters. encodeBase32Lowercase lowercases that output and passes it to
 * CryptoUtils.toAsciiBytes. decodeBase32 rebuilds bytes through DECODE_TABLE and skips characters
 * it cannot map, while decodeBase32Text first swaps '8' and '9' for letters of the alphabet.
 */
package com.sollato.tablet.firefoxsync;

import java.util.Locale;

public class Base32 {
    
    public static byte[] encodeBase32Lowercase(final byte[] arg) {
        // Locale.US keeps the lowercasing the same whatever the device locale is.
        return CryptoUtils.toAsciiBytes(encodeBase32(arg).toLowerCase(Locale.US));
    }
    
    public static byte[] decodeBase32Text(final String arg) {
        // '8' and '9' are replaced before decoding, so they decode as the letters they stand in
        // for.
        String s = arg.replace('8', 'L');
        s = s.replace('9', 'O');
        return decodeBase32(s);
    }
    
    private final static String table =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    
    public static String encodeBase32(final byte[] arg) {
        // The capacity only sizes the StringBuffer up front. The real output length is ceil(8n/5),
        // for example 2 characters for 1 byte.
        final StringBuffer buffer = new StringBuffer((arg.length + 7) * 8 / 5);
        // nbits is the bit offset inside the current byte
        int nbits = 0;
        int i = 0;
        // i moves on only once every bit of a byte is used, so a final partial group still
        // produces a character. Trace for the single byte 0xFF: nbits 0 gives pos 255>>3 = 31,
        // which is '7', and nbits becomes 5; then low = 7, nbits becomes 2 and pos = 7<<2 = 28,
        // which is '4'. The result is "74".
        while (i < arg.length) {
            int c;
            // Java bytes are signed, and adding 256 to a negative value gives the unsigned range
            // 0..255.
            if (arg[i] >= 0) {
                c = arg[i];
            } else {
                c = arg[i] + 256;
            }
            int pos;
            if (nbits > 3) {
                // the 5-bit group spans the current and the next byte
                int next;
                if (i + 1 < arg.length) {
                    if (arg[i+1] >= 0) {
                        next = arg[i+1];
                    } else {
                        next = arg[i+1] + 256;
                    }
                } else {
                    // Past the last byte the missing bits read as zero, which pads out the final
                    // character.
                    next = 0;
                }
                // low holds the 8-nbits bits left in the current byte. Once nbits is advanced,
                // they are shifted left by the new nbits and the top bits of next fill the gap.
                // With nbits 5: low has 3 bits, the new nbits is 2, and pos = low<<2 | next>>6.
                final int low = (0xff >> nbits) & c;
                nbits += 5;
                nbits %= 8;
                i++;
                pos = (low << nbits) | (next >> (8 - nbits));
            } else {
                // With nbits at most 3 the group fits inside the byte, and the shift brings it to
                // the bottom. At nbits 3 the shift is 0, nbits wraps to 0 and the byte is done.
                pos = (c >> (8 - (nbits + 5))) & 31;
                nbits += 5;
                nbits %= 8;
                if (nbits == 0) {
                    i++;
                }
            }

            buffer.append(table.charAt(pos));
        }
        return buffer.toString();
    }

    // Characters outside the base32 alphabet are skipped.
    public static byte[] decodeBase32(final String arg) {
        // The size is floor(5n/8) over the whole string, so a skipped character still counts and
        // can leave trailing zero bytes.
        final byte[] buffer = new byte[(arg.length() * 5) / 8];
        // nbits counts the bits already written into buffer[index].
        int index = 0, nbits = 0;
        for (int i = 0; i < arg.length(); i++) {
            // Subtracting '0' makes the table start at '0'. Offsets below zero or past the table's
            // end are skipped.
            final int c = arg.charAt(i) - '0';
            if (c < 0 || c >= DECODE_TABLE.length) {
                continue;
            }
            final int next = DECODE_TABLE[c];
            if (next == 0xff) {
                continue;
            }
            // With more than 3 bits used, the 5 new bits overflow this byte: the top 8-old bits
            // finish it and the rest start the next byte. With nbits 6 and value v, the new nbits
            // is 3, the current byte gets v>>>3 and the next byte gets v<<5.
            if (nbits > 3) {
                nbits += 5;
                nbits %= 8;
                buffer[index] |= (next >>> nbits);

                index++;
                // Decoding stops once the last whole byte is filled, so leftover pad bits of a
                // final partial group are dropped.
                if (index >= buffer.length) {
                    return buffer;
                }

                buffer[index] = (byte) ((next << (8 - nbits)) | buffer[index]);
            } else {
                nbits += 5;
                nbits %= 8;
                // With exactly 3 bits used, the 5 new bits close the byte without a shift.
                if (nbits == 0) {
                    buffer[index] = (byte) (next | buffer[index]);
                    index++;
                    if (index >= buffer.length) {
                        return buffer;
                    }                    
                } else {
                    // Otherwise the value lands inside the byte, shifted left to follow the bits
                    // already there. From nbits 0 the shift is 3.
                    buffer[index] = (byte) (next << (8 - nbits) | buffer[index]);
                }
            }
        }
        return buffer;
    }

    /**
     * Indexed by character minus '0'. An entry of 0xff marks a character that decodeBase32 skips.
     */
    private final static int[] DECODE_TABLE = {
            0xff, 0xff, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, // 0x30
            0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, // 0x38
            0xff, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, // 0x40
            0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, // 0x48
            0x0f, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, // 0x50
            0x17, 0x18, 0x19, 0xff, 0xff, 0xff, 0xff, 0xff, // 0x58
            0xff, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, // 0x60
            0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, // 0x68
            0x0f, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, // 0x70
            0x17, 0x18, 0x19, 0xff, 0xff, 0xff, 0xff, 0xff, // 0x78
    };
}
