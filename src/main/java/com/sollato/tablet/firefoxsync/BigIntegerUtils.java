package com.sollato.tablet.firefoxsync;

import java.math.BigInteger;
import java.security.SecureRandom;

public class BigIntegerUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a uniformly distributed value in [0, n). Candidates of n's bit length are drawn until
     * one is below n, which takes fewer than two draws on average.
     */
    public static BigInteger randomBelow(BigInteger n) {
        BigInteger r;
        do {
            r = new BigInteger(n.bitLength(), RANDOM);
        } while (r.compareTo(n) >= 0);
        return r;
    }
}
