package com.sollato.tablet.firefoxsync;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SrpHandshake {
    public BigInteger ephemeral = BigInteger.ZERO; // g^secret mod N
    public BigInteger secret = BigInteger.ZERO;    // secret - u * H(g, ephemeral, v, I) mod q

    public SrpHandshake() {
    }

    /**
     * Computes the ephemeral as <code>g^secret mod N</code> and the response
     * as <code>secret - u * H(g, ephemeral, v, I) mod q</code>.
     *
     * @param N      SRP group prime N
     * @param q      SRP group parameter q
     * @param g      SRP group generator
     * @param v      Verifier value v
     * @param u      Scrambling parameter u
     * @param I      Identity I
     * @param secret Exponent used for the ephemeral
     */
    public SrpHandshake(BigInteger N, BigInteger q, BigInteger g, BigInteger v,
            BigInteger u, String I, BigInteger secret) {
        this.ephemeral = g.modPow(secret, N);
        BigInteger d = hashValues(g, this.ephemeral, v, I);
        // Response is r - u*d mod q; verify() accepts it when v equals g^u mod N, since g^(r-u*d)
        // * v^d = g^r.
        this.secret = secret.subtract(u.multiply(d).mod(q)).mod(q);
    }

    /**
     * Same as the constructor above, with the exponent generated from q.
     *
     * @param N     SRP group prime N
     * @param q     SRP group parameter q
     * @param g     SRP group generator
     * @param v     Verifier value v
     * @param u     Scrambling parameter u
     * @param I     Identity I
     */
    public SrpHandshake(BigInteger N, BigInteger q, BigInteger g, BigInteger v,
            BigInteger u, String I) {
        this(N, q, g, v, u, I, BigIntegerUtils.randomBelow(q));
    }

    /**
     * Checks that v lies strictly between 0 and N - 1 with <code>v^q mod N == 1</code>,
     * and that <code>g^secret * v^H(g, ephemeral, v, I) mod N</code> equals the ephemeral.
     */
    public static boolean verify(BigInteger N, BigInteger q, BigInteger g, BigInteger v,
            SrpHandshake sha, String I) {
        // Hashed before the range checks, from the same inputs the constructor used for d.
        BigInteger x = hashValues(g, sha.ephemeral, v, I);
        // BigInteger.compareTo returns only -1, 0 or 1, so these checks reject v <= 0 and v >= N -
        // 1.
        if(v.compareTo(BigInteger.ZERO) != 1) {
            return false;
        }
        if(v.compareTo(N.subtract(BigInteger.ONE)) != -1) {
            return false;
        }
        // v must lie in the subgroup of order q.
        if(v.modPow(q, N).compareTo(BigInteger.ONE) != 0) {
            return false;
        }

        BigInteger gx = g.modPow(sha.secret, N);
        BigInteger c = gx.multiply(v.modPow(x, N)).mod(N);
        if(c.compareTo(sha.ephemeral) != 0) {
            return false;
        }
        return true;
    }

    private static BigInteger hashValues(
            BigInteger generator,
            BigInteger serverPublicValue,
            BigInteger clientPublicValue,
            String identity) {
        byte[] output = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();

            // Field order and length prefixes fix the hash input; both sides must hash
            // identically.
            updateWithLength(digest, CryptoUtils.toUnsignedBytes(generator));
            updateWithLength(digest, CryptoUtils.toUnsignedBytes(serverPublicValue));
            updateWithLength(digest, CryptoUtils.toUnsignedBytes(clientPublicValue));
            // getBytes() uses the platform default charset.
            updateWithLength(digest, identity.getBytes());

            output = digest.digest();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return CryptoUtils.toBigInteger(output);
    }

    private static void updateWithLength(MessageDigest digest, byte[] bytes) {
        // Prefix the data with the low two bytes of its length.
        int length = bytes.length;
        // Lengths above 65535 wrap: 70000 (0x11170) gets the prefix 0x11 0x70.
        digest.update(new byte[] {
                (byte)(length >>> 8),
                (byte)(length & 0xff)
        });
        digest.update(bytes);
    }
}
