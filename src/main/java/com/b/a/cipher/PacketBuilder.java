/*
 * Formats a payload into a fixed-length block before RSA encryption, laid out according to a
 * padding type. Types 1, 2, 3 and 5 write a zero byte, a type byte, a fill run, a zero separator
 * and then the payload at the end. Type 4 instead writes a random first byte, then a block masked
 * with a SHA-1-based key stream derived from a fresh 16-byte salt, then that salt masked with part
 * of a SHA-1 hash of the masked block. deriveKey and hash16 both rely on Sha1Digest, and the final
 * plain copy of the payload also serves every other type value.
 */
package com.b.a.cipher;

public class PacketBuilder {
    /** Builds a padded block of the given length with the payload at its end. */
    public static byte[] buildPacket(int paddingType, int totalLength,
                                     byte[] payload) {
        byte[] result = new byte[totalLength];
        result[0] = 0;
        // Holds the raw type for now; types 2, 3 and 5 overwrite it with 2 below.
        result[1] = (byte) paddingType;

        // Block type 1: first byte 0x00, type byte 0x01, then 0xFF fill
        if (paddingType == 1) {
            // The fill leaves room for the two header bytes, the separator and the payload, so
            // totalLength must be at least payload.length + 3. For totalLength 128 and a 30-byte
            // payload it is 95, covering indices 2 to 96, with the separator at 97 and the payload
            // at 98 to 127.
            int fillLen = result.length - 2 - payload.length - 1;
            ArrayUtils.fillRange(result, 2, (byte) 0xFF, fillLen);
            result[result.length - payload.length - 1] = 0;
            if (BlockCipher.loopFlag == 0) {
                ArrayUtils.copyRange(payload, 0, result,
                        result.length - payload.length, payload.length);
                return result;
            }
        }

        // Types 2, 3 and 5: type byte 0x02, then random fill
        if (paddingType == 2 || paddingType == 3 || paddingType == 5) {
            // Types 3 and 5 therefore produce exactly the type 2 layout, which differs from type 1
            // only in random rather than 0xFF fill.
            result[1] = 2;
            int fillLen = result.length - 2 - payload.length - 1;
            RandomUtil.randomizeRange(result, 2, fillLen);
            result[result.length - payload.length - 1] = 0;
            if (BlockCipher.loopFlag == 0) {
                ArrayUtils.copyRange(payload, 0, result,
                        result.length - payload.length, payload.length);
                return result;
            }
        }

        // Type 4: block masked with a key derived from a random salt,
        // followed by the salt masked with a hash of the masked block
        if (paddingType == 4) {
            // The masked block takes indices 1 to totalLength - 17 and the masked salt takes the
            // last 16 bytes. For totalLength 128, blockLength is 111, the block sits at 1 to 111
            // and the salt at 112 to 127.
            int blockLength = totalLength - 16 - 1;
            byte[] block = new byte[blockLength];
            byte[] maskedBlock = new byte[blockLength];
            byte[] keySalt = new byte[16];

            RandomUtil.randomizeRange(result, 0, 1);
            // Clearing the top bit keeps the block non-negative when it is read as a signed
            // big-endian number.
            result[0] &= 0x7F;

            // Header bytes 3 and 1 are followed by seven zeros at indices 2 to 8, so copied
            // payload bytes start at index 9.
            block[0] = 3;
            block[1] = 1;
            ArrayUtils.fillRange(block, 2, (byte) 0, 7);

            // With loopFlag zero, block[9..16] takes payload[4..11] and block[17..24] takes
            // payload[14..21], and every later byte is zero. Payload bytes 12, 13 and from 22 on
            // are skipped, so the payload needs at least 22 bytes once blockLength reaches 25.
            int idx = 0;
            if (BlockCipher.loopFlag != 0 || idx < blockLength - 9) {
                do {
                    if (idx < 8) {
                        block[idx + 9] = payload[idx + 4];
                    }
                    if (idx >= 8 || BlockCipher.loopFlag != 0) {
                        if (idx < 16) {
                            block[idx + 9] = payload[idx + 6];
                            if (BlockCipher.loopFlag != 0) {
                                block[idx + 9] = 0;
                            }
                        } else {
                            block[idx + 9] = 0;
                        }
                    }
                    idx++;
                } while (idx < blockLength - 9);
            }

            RandomUtil.fillRandom(keySalt, 0, 16);
            // One key-stream byte is produced for each block byte.
            byte[] derivedKey = deriveKey(keySalt, blockLength);

            int idx2 = 0;
            if (BlockCipher.loopFlag != 0 || idx2 < blockLength) {
                do {
                    maskedBlock[idx2] = (byte) (block[idx2] ^ derivedKey[idx2]);
                    // The byte also lands in result one position later, after the random first
                    // byte, while maskedBlock keeps it for hashing.
                    result[idx2 + 1] = maskedBlock[idx2];
                    idx2++;
                } while (idx2 < blockLength);
            }

            // The salt mask depends on the masked block, so this step must follow the masking
            // loop.
            byte[] hash16 = hash16(maskedBlock);
            int idx3 = 0;
            if (BlockCipher.loopFlag != 0 || idx3 < 16) {
                do {
                    result[idx3 + 1 + blockLength] = (byte) (keySalt[idx3] ^ hash16[idx3]);
                    idx3++;
                } while (idx3 < 16);
            }
            // The payload already stands in the masked block.
            return result;
        }

        // With loopFlag zero, only types outside 1 to 5 reach here: the header, then zeros, then
        // the payload at the end.
        ArrayUtils.copyRange(payload, 0, result,
                result.length - payload.length, payload.length);
        return result;
    }

    /** Bytes 4 to 19 of the SHA-1 hash of the input. */
    private static byte[] hash16(byte[] input) {
        // Keeps digest bytes 4 to 19, dropping the first four, and zeroes the full digest after
        // the copy.
        byte[] result = new byte[16];
        Sha1Digest dig = new Sha1Digest();
        dig.updateBytes(input);
        byte[] full = dig.digest();
        ArrayUtils.copyRange(full, 4, result, 0, result.length);
        ArrayUtils.clear(full);
        return result;
    }

    /** Expands the seed by hashing it with counter bytes 0, 1, ... and concatenating the digests. */
    private static byte[] deriveKey(byte[] seed, int keyLen) {
        byte[] input = new byte[seed.length + 1];
        // The output cannot exceed 2000 bytes, that is 100 digests, so keyLen must not exceed
        // 2000.
        byte[] tmp = new byte[2000];
        byte[] keyTemp = new byte[keyLen];
        Sha1Digest dig = new Sha1Digest();
        byte[] digValues = null;

        ArrayUtils.copy(seed, input);
        // One 20-byte digest is made per counter while counter * 20 < keyLen. For keyLen 111,
        // counters 0 to 5 give 120 bytes, and the first 111 are returned.
        for (int arrayIndex = 0; arrayIndex * 20 < keyLen; arrayIndex++) {
            input[seed.length] = (byte) arrayIndex;
            // Restarting from the initial state makes each digest cover only the seed and its own
            // counter byte.
            dig.reset();
            dig.updateBytes(input);
            digValues = dig.digest();
            ArrayUtils.copyRange(digValues, 0, tmp, arrayIndex * 20, 20);
        }

        ArrayUtils.copyRange(tmp, 0, keyTemp, 0, keyLen);
        // Only the last digest array is cleared here; tmp holds copies of all of them and is
        // cleared next.
        ArrayUtils.clear(digValues);
        ArrayUtils.clear(tmp);
        return keyTemp;
    }
}
