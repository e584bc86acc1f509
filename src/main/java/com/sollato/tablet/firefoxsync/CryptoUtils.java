package com.sollato.tablet.firefoxsync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Encrypts the data using AES.
     * 
     * @param data Data to encrypt
     * @param cryptoKey Encryption key
     * @param initVector Initialization vector
     * @param usePadding If true, use PKCS5 padding. Otherwise never pad.
     * @return Encrypted data
     * @throws CryptoException If an error occurs
     */
    public static byte[] encryptAes(byte[] data, byte[] cryptoKey, byte[] initVector,
            boolean usePadding) throws CryptoException {

        // Without padding, the data length must be a multiple of the 16-byte AES block or doFinal
        // fails with a CryptoException.
        final String paddingName = usePadding ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(cryptoKey, "AES");
            Cipher c = Cipher.getInstance(paddingName);
            c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(initVector));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(CryptoError.AES_ENCRYPT_ERROR, e.toString());
        }
    }

    /**
     * Decrypts the data using AES.
     * 
     * @param data Data to decrypt
     * @param cryptoKey Encryption key
     * @param initVector Initialization vector
     * @param usePadding If true, use PKCS5 padding. Otherwise never pad.
     * @return Decrypted data
     * @throws CryptoException If an error occurs.
     */
    public static byte[] decryptAes(byte[] data, byte[] cryptoKey, byte[] initVector,
            boolean usePadding) throws CryptoException {

        final String paddingName = usePadding ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(cryptoKey, "AES");
            Cipher c = Cipher.getInstance(paddingName);
            c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initVector));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(CryptoError.AES_DECRYPT_ERROR, e.toString());
        }
    }

    /**
     * Returns a subset of the input array. If the input array contains too few elements, the output
     * will contain trailing zeros (like {@link System#arraycopy(Object, int, Object, int, int)}).
     * 
     * @param input Input array
     * @param fromIndex The index in the input array from where the data are copied
     * @param length The number of elements to return
     * @return Array with the chosen subset.
     */
    public static byte[] subArray(byte[] input, int fromIndex, int length) {
        byte[] output = new byte[length];
        // Copies at most what remains after fromIndex; input length 3, fromIndex 1, length 4 gives
        // 2 copied bytes and 2 trailing zeros. A fromIndex past the end makes the count negative,
        // and arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(input, fromIndex, output, 0, Math.min(input.length - fromIndex, length));
        return output;
    }

    /**
     * Returns true iff the two byte arrays are equal.
     */
    public static boolean arraysEqual(byte[] a, byte[] b) {
        // The same reference, or both null, counts as equal; exactly one null does not.
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        }
        final int length = a.length;
        if (length != b.length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the ASCII encoding of the string or null if the input is null. The behaviour for
     * non-ASCII input characters is implementation dependent, but usually they're encoded as '?') 
     */
    public static byte[] toAsciiBytes(String input) {
        return input != null ? Charset.forName("US-ASCII").encode(input).array() : null;
    }

    /**
     * Returns a byte array representation of the input BigInteger. Unlike
     * {@link BigInteger#toByteArray()}, this method never prepends a zero byte.
     * 
     * @param b BigInteger to convert
     * @return Array with the binary representation of the {@code input}. The
     * length of the returned array equals to {@code input.toByteArray().length} or
     * {@code input.toByteArray().length - 1}.
     */
    public static byte[] toUnsignedBytes(BigInteger b) {
        byte[] bytes = b.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set; 255 gives {0x00, 0xFF},
        // returned as {0xFF}. Zero gives {0x00}, so the result is an empty array.
        if (bytes[0] == (byte) 0) {
            // Strip the leading zero
            return subArray(bytes, 1, bytes.length - 1);
        } else {
            return bytes;
        }
    }

    /**
     * @param bytes Array to convert.
     * @return BigInteger instance corresponding to the input byte array.
     * @see #toUnsignedBytes(BigInteger) for the reverse conversion.
     */
    public static BigInteger toBigInteger(byte[] bytes) {
        // Signum 1 reads the bytes as an unsigned magnitude, so {0xFF} is 255, not -1.
        return new BigInteger(1, bytes);
    }

    /**
     * Converts a BigInteger to a lower-case hexadecimal representation. The output is prefixed
     * with a zero when needed, so the output length is always even.
     * 
     * @param b Biginteger to convert.
     * @return Hex representation of the input.
     */
    public static String toHexString(BigInteger b) {
        String hexString = b.toString(16);
        // 15 gives "f", padded to "0f"; 255 stays "ff".
        return hexString.length() % 2 != 0 ? "0" + hexString : hexString;
    }

    /**
     * Computes HmacSHA256 for the given key and data. 
     * 
     * @param input Data to compute HMAC for
     * @param key Key to use.
     * @return HMAC SHA 256 bytes (32 bytes).
     * @throws CryptoException Wrapper for GeneralSecurityException and InvalidKeyException
     */
    public static byte[] hmacSha256(byte[] input, byte[] key) throws CryptoException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(CryptoError.SHA_ERROR, e.toString());
        }
    }

    /**
     * Implementation of key-derivation function for deriving the encryption and HMAC keys from the
     * Master key.
     * 
     * @return Key bytes. The length equals to totalLength.
     */
    public static byte[] deriveKeyBytes(byte[] masterKey, byte[] id, int totalLength) throws CryptoException {
        final int HMAC_LENGTH = 256 / 8;
        // Ceiling division into 32-byte HMAC blocks; totalLength 80 needs 3 blocks, 96 bytes in
        // all, cut back to 80.
        int nIterations = (totalLength + HMAC_LENGTH - 1) / HMAC_LENGTH;
        ByteArrayOutputStream result = new ByteArrayOutputStream(nIterations * HMAC_LENGTH);
        ByteArrayOutputStream hmac = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < nIterations; ++i) {
                // Each block is HMAC(previous block || id || counter); the first block has no
                // previous part.
                hmac.write(id);
                // write(int) keeps only the low 8 bits, so the counter is a single byte starting
                // at 1.
                hmac.write(i + 1);
                byte[] current = CryptoUtils.hmacSha256(hmac.toByteArray(), masterKey);
                result.write(current);
                // A fresh stream is needed so the next input starts with only the block just
                // computed.
                hmac = new ByteArrayOutputStream();
                hmac.write(current);
            }
            return CryptoUtils.subArray(result.toByteArray(), 0, totalLength);
        } catch (IOException e) {
            throw new CryptoException(CryptoError.SHA_ERROR, e.toString());
        }
    }
}
