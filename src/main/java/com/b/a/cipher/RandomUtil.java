package com.b.a.cipher;

import java.security.SecureRandom;

/** Shared random source for keys, seeds and padding bytes. */
public class RandomUtil {

    private static SecureRandom random = new SecureRandom();

    private static int lowerBound;
    private static int upperBound;

    public static void setLowerBound(int bound) {
        lowerBound = bound;
    }

    public static void setUpperBound(int bound) {
        upperBound = bound;
    }

    /** Mixes the bytes into the random source. */
    public static void addSeed(byte[] seed) {
        random.setSeed(seed);
    }

    public static void fillRandom(byte[] buffer, int offset, int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buffer, offset, length);
    }

    /** Fills the range with random non-zero bytes, as padding that must not hold a zero. */
    public static void randomizeRange(byte[] buffer, int offset, int length) {
        fillRandom(buffer, offset, length);
        for (int i = offset; i < offset + length; i++) {
            while (buffer[i] == 0) {
                buffer[i] = (byte) random.nextInt(256);
            }
        }
    }

    public static void refresh(byte[] buffer) {
        fillRandom(buffer, 0, buffer.length);
    }
}
