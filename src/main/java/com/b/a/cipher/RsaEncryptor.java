/*
 * Wraps a 16-byte per-instance key into an RSA-encrypted packet and computes a 4-byte CBC MAC with
 * that same key. setKeys parses the hex modulus and exponent, and initRandom draws a key until
 * EntropyPool accepts it. encrypt passes key and iv to rsaEncrypt, which wraps them in a DER-style
 * sequence, pads it through PacketBuilder and returns fixed-width uppercase hex; without setKeys
 * first it throws code 30. encryptBytes zero-pads data to 8-byte blocks and returns the first four
 * bytes of the last CBC block, and encryptHex hex-encodes that. The static block fills messages
 * once with the texts for the two CodedExceptions.
 */
package com.b.a.cipher;

import java.math.BigInteger;

public class RsaEncryptor {
    private static final String[] messages = new String[2];

    static {
        // Each entry is XOR-masked; the char after an entry holds the next entry's length
        String raw = "";
        int len = raw.length();
        int offset = 0;
        int index = 0;
        // The first entry's length is fixed at 26; each later length is read from the char after
        // the previous entry, which the next offset then skips.
        int blockSize = 26;
        while (true) {
            String substr = raw.substring(offset, offset + blockSize);
            char[] chars = substr.toCharArray();
            int len2 = chars.length;
            boolean loopCond = true;
            int idx = 0;
            while (loopCond) {
                int mask;
                // The mask cycles through seven values by position within an entry and restarts
                // for each entry.
                switch (idx % 7) {
                    case 0: mask = 91; break;
                    case 1: mask = 40; break;
                    case 2: mask = 126; break;
                    case 3: mask = 109; break;
                    case 4: mask = 27; break;
                    case 5: mask = 2; break;
                    default: mask = 122; break;
                }
                chars[idx] = (char)(chars[idx] ^ mask);
                idx++;
                loopCond = len2 > idx;
            }
            // Entries are interned and stored in order, starting at index 0.
            String decoded = (new String(chars)).intern();
            messages[index] = decoded;
            int end = offset + blockSize;
            if (end < len) {
                offset = end + 1;
                blockSize = raw.charAt(end);
                index++;
            } else {
                break;
            }
        }
    }

    protected BigInteger modulus = null;
    protected BigInteger exponent = null;
    /**
     * Used both as the key that encrypt wraps and as the MAC key in encryptBytes; clearKey zeroes
     * it in place.
     */
    protected byte[] key = new byte[16];
    /**
     * Because this field is static, every instance shares the same 8 bytes in both rsaEncrypt and
     * computeMac.
     */
    private static byte[] iv = new byte[8];

    /** Wraps the key and iv in a DER-style sequence, pads it and RSA-encrypts it, returning uppercase hex. */
    public static String rsaEncrypt(BigInteger modulus, BigInteger exponent,
                                     int paddingType, byte[] keyMaterial, byte[] dummyPayload) {
        String result;

        if (modulus == null || exponent == null) {
            throw sneakyThrow(new CodedException(30, messages[0]));
        }
        // Block length in bytes comes from the modulus size: a 1024-bit modulus gives (1024 + 1) /
        // 8 = 128.
        int totalLength = (modulus.bitLength() + 1) / 8;

        // Fourteen bytes besides the key are reserved, so exactly 8 bytes of dummyPayload fit.
        // With a 16-byte key the payload is 30 bytes and payload[1] is 28.
        byte[] payload = new byte[keyMaterial.length + 4 + 1 + 1 + 8];
        payload[0] = (byte) 0x30;
        // Each length fits in one byte, the DER short form, which covers lengths up to 127.
        payload[1] = (byte) (payload.length - 2);
        payload[2] = (byte) 4;
        payload[3] = (byte) keyMaterial.length;
        ArrayUtils.copyRange(keyMaterial, 0, payload, 4, keyMaterial.length);
        payload[keyMaterial.length + 4] = (byte) 4;
        payload[keyMaterial.length + 5] = (byte) dummyPayload.length;
        ArrayUtils.copyRange(dummyPayload, 0, payload, keyMaterial.length + 6, dummyPayload.length);

        byte[] result2 = PacketBuilder.buildPacket(paddingType, totalLength, payload);
        // The zero first byte of types 1, 2, 3 and 5 and the cleared top bit of type 4 keep this
        // signed big-endian value non-negative.
        BigInteger bigResult = new BigInteger(result2);
        ArrayUtils.clear(result2);
        ArrayUtils.clear(payload);

        bigResult = bigResult.modPow(exponent, modulus);
        // toString(16) drops leading zero digits, so the result can be shorter than the block.
        result = bigResult.abs().toString(16).toUpperCase();
        if (BlockCipher.loopFlag == 0 && result.length() >= totalLength * 2) {
            return result;
        }
        // Left-pads with zeros to two hex digits per block byte, for example 256 characters for a
        // 128-byte block.
        do {
            result = "0" + result;
        } while (result.length() < totalLength * 2);

        return result;
    }

    /** CBC-MAC over the data; the cipher switches to chained mode for the last block. Returns 4 bytes. */
    private byte[] computeMac(byte[] inputKey, byte[] iv, byte[] data) {
        byte[] result = new byte[4];
        SwitchableTwoKeyDesEde cipher = new SwitchableTwoKeyDesEde(inputKey);
        CbcMode mac_cbc = new CbcMode(cipher);
        byte[] block = new byte[8];

        mac_cbc.setIv(iv);

        int n = 0;
        // end is the offset of the last 8-byte block. The data length must be a multiple of 8, as
        // padInput ensures for encryptBytes, or n never equals end.
        int end = data.length - 8;
        if (BlockCipher.loopFlag != 0 || n < data.length) {
            do {
                if (n == end) {
                    // Only the final block passes through the cipher in chained mode.
                    cipher.setChained(true);
                }
                mac_cbc.processBlock(data, n, block, 0);
                n += 8;
            } while (n < data.length);
        }

        // The MAC is the first four bytes of the final CBC output. With empty data and loopFlag
        // zero no block runs, so all four bytes are zero.
        ArrayUtils.copyRange(block, 0, result, 0, 4);

        cipher.reset();
        mac_cbc.reset();
        ArrayUtils.clear(block);
        return result;
    }

    /** Fills the key with new random bytes, retrying while EntropyPool.isWeak(key) holds. */
    public void initRandom() {
        boolean loop = true;
        do {
            RandomUtil.refresh(key);
            // Normalization happens before the weakness check, so the accepted key is the
            // normalized one.
            EntropyPool.normalize(key);
            loop = EntropyPool.isWeak(key);
        } while (loop);
    }

    public void setSeed(String s) {
        // getBytes() uses the platform default charset, so the same string can give different seed
        // bytes on different platforms.
        RandomUtil.addSeed(s.getBytes());
    }

    public void setKeys(String mod, String exp) {
        modulus = new BigInteger(mod, 16);
        // Both strings are read as hexadecimal, and an invalid digit raises NumberFormatException;
        // if only exp is invalid, modulus has already been replaced.
        exponent = new BigInteger(exp, 16);
    }

    /** Pads the input to a multiple of 8 bytes: mode 1 with the pad length, mode 0 with zeros, otherwise random bytes. */
    protected byte[] pad(byte[] input, int padMode) {
        byte[] output;

        // For non-negative lengths, & 7 is the remainder modulo 8. For example, 13 bytes gives 5,
        // so padLen is 3, the result is 16 bytes, and in mode 1 the three pad bytes are each 0x03.
        int remainder = input.length & 7;
        // Input that is already a multiple of 8, empty included, is returned as the same array
        // with nothing added.
        if (remainder != 0) {
            int padLen = 8 - remainder;
            byte[] padBytes = new byte[input.length + padLen];
            ArrayUtils.copyRange(input, 0, padBytes, 0, input.length);

            if (padMode == 1) {
                ArrayUtils.fillRange(padBytes, input.length, (byte) padLen, padLen);
            } else {
                if (padMode == 0) {
                    ArrayUtils.fillRange(padBytes, input.length, (byte) 0, padLen);
                    if (BlockCipher.loopFlag != 0) {
                        RandomUtil.fillRandom(padBytes, input.length, padLen);
                    }
                } else {
                    RandomUtil.fillRandom(padBytes, input.length, padLen);
                }
            }

            input = padBytes;
        }
        output = input;
        return output;
    }

    /** RSA-encrypts the key and iv with block type 2 padding. */
    public String encrypt() throws CodedException {
        return rsaEncrypt(modulus, exponent, 2, key, iv);
    }

    public String encryptHex(byte[] ciphertext) {
        // The 4-byte MAC becomes 8 hex characters.
        return Hex.encode(encryptBytes(ciphertext)).toUpperCase();
    }

    public void clearKey() {
        if (key != null) {
            ArrayUtils.clear(key);
        }
    }

    /** Pads the data and computes its MAC with the key. */
    public byte[] encryptBytes(byte[] ciphertext) {
        if (key == null) {
            // Code 22 escapes unchecked through sneakyThrow, since this method declares no throws
            // clause.
            throw sneakyThrow(new CodedException(22, messages[1]));
        }

        byte[] padded = padInput(ciphertext);
        padded = computeMac(key, iv, padded);
        return padded;
    }

    /** Zero-pads the data to a multiple of 8 bytes. */
    protected byte[] padInput(byte[] ciphertext) {
        return pad(ciphertext, 0);
    }

    @Override
    protected void finalize() {
        // Zeroes the key when the object is collected; any Throwable from the superclass finalizer
        // is swallowed.
        clearKey();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /** Throws the given exception without it being declared. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original exception is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
