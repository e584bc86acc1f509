/*
 * Abstract base holding a public output byte array and an output length.
 */
package com.sollato.tablet;

abstract class Base64Coder {
    public byte[] output;
    public int outputLength;
}
