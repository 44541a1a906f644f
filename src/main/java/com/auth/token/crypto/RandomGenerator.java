/*
 * Produces pseudo-random bytes by hashing a growing counter string with a 50-byte seed, and hands
 * them out through write, which overwrites the caller's array. A refill happens only when the
 * current pool is used up, so output carries on across calls. modPowHex instead builds a big
 * integer from the seed, raises it modulo the given modulus and returns fixed-width uppercase hex.
 */
package com.auth.token.crypto;

import com.b.a.cipher.ArrayUtils;
import com.b.a.cipher.PacketBuilder;
import com.b.a.cipher.RandomUtil;
import com.b.a.cipher.Sha1Digest;

import java.math.BigInteger;

public class RandomGenerator {

    public static boolean enabled;
    private byte[] pool = new byte[20];
    private int available = 0;
    private int position = 0;
    private char counter = 'A';
    private int round = 1;
    private byte[] seed = new byte[50];

    public RandomGenerator() {
        this((byte) 1);
    }

    public RandomGenerator(byte seedByte) {
        seed[0] = 1;
        seed[1] = seedByte;
        RandomUtil.fillRandom(seed, 2, seed.length - 2);
    }

    private void refill() {
        available = pool.length;
        position = 0;

        // Round n hashes n copies of the counter letter before the seed: 'A', then 'BB', then
        // 'CCC', so each pool differs.
        byte[] material = new byte[round];
        ArrayUtils.clear(pool);
        ArrayUtils.fill(material, (byte) counter);

        Sha1Digest digest = new Sha1Digest();
        digest.updateBytes(material);
        digest.updateBytes(seed);

        pool = digest.digest();

        round++;
        counter++;

        ArrayUtils.clear(material);
    }

    private void absorb(byte[] input) {
        int remaining = input.length;
        int srcOffset = 0;
        if (enabled || remaining > 0) {
            do {
                if (available <= 0) {
                    refill();
                }
                // Example: writing 30 bytes copies 20 from a fresh pool, refills, copies 10 and
                // leaves 10 for the next call.
                int toCopy = remaining <= available ? remaining : available;
                ArrayUtils.copyRange(pool, position, input, srcOffset, toCopy);
                srcOffset += toCopy;
                position += toCopy;
                remaining -= toCopy;
                available -= toCopy;
            } while (remaining > 0);
        }
    }

    public String modPowHex(BigInteger modulus, BigInteger exponent) {
        // For a 1024-bit modulus byteLen is 1025/8 = 128, so the result is padded to 256 hex
        // digits; a longer result is left as is.
        int byteLen = (modulus.bitLength() + 1) / 8;
        byte[] rnd = PacketBuilder.buildPacket(2, byteLen, seed);
        BigInteger result = new BigInteger(rnd)
                .modPow(exponent, modulus)
                .abs();
        String hex = result.toString(16).toUpperCase();
        if (enabled || hex.length() < byteLen * 2) {
            do {
                hex = "0" + hex;
            } while (hex.length() < byteLen * 2);
        }
        return hex;
    }

    public void write(byte[] data) {
        absorb(data);
    }
}
