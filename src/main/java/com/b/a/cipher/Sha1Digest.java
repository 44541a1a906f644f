/*
 * Computes SHA-1 incrementally. update and updateRange feed bytes to processBytes, which holds
 * partial 64-byte blocks in buffer2 and runs the 80-round compression in processBlock on each full
 * block. The chaining value is kept in hashState and the message length in bits in byteCount.
 * preProcess, overriding Digest, pads a copy of the state, writes the 20-byte result into the
 * inherited buffer and then restores the live state; only reset returns to the initial constants.
 */
package com.b.a.cipher;

/** SHA-1 message digest producing 20 bytes. */
public class Sha1Digest extends Digest {
    /**
     * Shifted right by 3 and masked with 0x3f, this gives how many bytes are waiting in buffer2.
     */
    private long byteCount;
    private int[] hashState = new int[5];
    /**
     * Holds the partial block between calls; bytes past the buffered count are stale and never
     * read.
     */
    private byte[] buffer2 = new byte[64];
    private int[] words  = new int[16];
    /**
     * Rebuilt from words on every block, so it carries nothing from one block to the next.
     */
    private int[] schedule = new int[80];
    /**
     * Working variables for one compression; each round moves them down one place.
     */
    private int regA , regB, regC, regD, regE;

    public Sha1Digest() {
        super(20);
        reset();
    }

    private static int rotateLeft(int x, int n) {
        // Callers pass n of 1, 5 or 30, so the right shift is never by 32.
        return x << n | x >>> (32 - n);

    }

    private static int choose(int x, int y, int z) {
        // For each bit, picks y where x is 1 and z where x is 0.
        return x & y | ~x & z;

    }

    private void roundChoose(int t) {
        // The round result becomes the new regA while the others move down one register, with regB
        // rotated by 30 into regC. The other three round methods differ only in the bit function
        // and the constant.
        int temp = rotateLeft(regA, 5) + choose(regB, regC, regD) + regE + schedule[t] + 0x5a827999;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = temp;

    }

    private static int parity(int x, int y, int z){
        return x ^ y ^ z;

    }

    private void roundParity(int t) {
        int temp = rotateLeft(regA, 5) + parity(regB, regC, regD) + regE + schedule[t] + 0x6ed9eba1;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = temp;
    }

    private static int majority(int x, int y, int z){
        // A result bit is set when at least two of the three input bits are set.
        return x & y | x & z | y & z;
    }

    private void roundMajority(int t){
        int temp = rotateLeft(regA, 5) + majority(regB, regC, regD) + regE + schedule[t] + 0x8f1bbcdc;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = temp;

    }

    private static int xor3(int x, int y, int z){
        // Identical to parity; used for the last 20 rounds.
        return x ^ y ^ z;

    }

    private void initState() {
        hashState[0] = 0x67452301;
        hashState[1] = 0xefcdab89;
        hashState[2] = 0x98badcfe;
        hashState[3] = 0x10325476;
        hashState[4] = 0xc3d2e1f0;
        // A zero length means nothing is buffered, so stale buffer2 contents need no clearing.
        byteCount = 0;
    }

    private void roundXor(int t) {
        int temp = rotateLeft(regA, 5) + xor3(regB, regC, regD) + regE + schedule[t] + 0xca62c1d6;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = temp;
    }

    private void processBytes(byte[] data, int offset, int length) {
        int i;
        int j;

        // byteCount holds the message length in bits
        j = ((int) (byteCount >>> 3) & 0x3f);
        // The count grows before the copies below, which use the j computed from the old count.
        byteCount += (length << 3);
        // For example, with 10 bytes buffered and 60 added, 54 bytes complete the block, it is
        // compressed, and the remaining 6 bytes land at buffer2[0].
        if (j + length >= 64) {
            ArrayUtils.copyRange(data, offset, buffer2, j, i = 64 - j);
            ArrayUtils.bytesToInts(buffer2, 0, words, 0, 16);
            processBlock();
            offset += i;
            length -= i;
            j = 0;
        }
        // Each further full block is staged through buffer2 and compressed straight away.
        if (length >= 64) {
            do {
                ArrayUtils.copyRange(data, offset, buffer2, 0, 64);
                ArrayUtils.bytesToInts(buffer2, 0, words, 0, 16);
                processBlock();
                offset += 64;
                length -= 64;
            } while (length >= 64);

        }
        // The fewer than 64 leftover bytes wait at j, which is 0 if a block was just completed.
        ArrayUtils.copyRange(data, offset, buffer2, j, length);
    }

    private void processBlock() {
        int i, t;


        i = 0;
        do {
            schedule[i] = words[i];
            i++;
        } while (i < 16);


        t = 16;
        do {
            // Expands 16 message words to 80: each new word is the XOR of four earlier words,
            // rotated left by 1.
            schedule[t] = schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16];
            schedule[t] = rotateLeft(schedule[t], 1);
            t++;
        } while (t < 80);


        regA = hashState[0];
        regB = hashState[1];
        regC = hashState[2];
        regD = hashState[3];
        regE = hashState[4];

        // t keeps counting across the four loops, so each group of 20 rounds uses its own bit
        // function and constant.
        t = 0;
        do {
            roundChoose(t);
            t++;
        } while (t < 20);
        do {
            roundParity(t);
            t++;
        } while (t < 40);
        do {
            roundMajority(t);
            t++;
        } while (t < 60);
        do {
            roundXor(t);
            t++;
        } while (t < 80);

        // Adding the working variables back into the chaining value finishes the block.
        hashState[0] += regA;
        hashState[1] += regB;
        hashState[2] += regC;
        hashState[3] += regD;
        hashState[4] += regE;
    }

    /** Appends the 0x80 marker, zero fill and the bit length, then processes the last block(s). */
    private void padMessage() {
        int j;

        // j is the count of buffered bytes, and the 0x80 marker goes right after them.
        j = ((int) (byteCount >>> 3) & 0x3f);
        buffer2[j++] = (byte) 0x80;
        // With more than 55 bytes buffered, the 8-byte length no longer fits. This block is
        // finished with zeros and compressed, and a second block of zeros carries the length. At
        // exactly 55 bytes the marker lands at index 55 and the length still fits.
        if (j > 56) {
            ArrayUtils.fillRange(buffer2, j, (byte) 0, 64 - j);
            ArrayUtils.bytesToInts(buffer2, 0, words, 0, 16);
            processBlock();
            ArrayUtils.fillRange(buffer2, 0, (byte) 0, 56);
            if (BlockCipher.loopFlag != 0) {
                ArrayUtils.fillRange(buffer2, j, (byte) 0, 56 - j);
            }
        } else {
            ArrayUtils.fillRange(buffer2, j, (byte) 0, 56 - j);
        }
        ArrayUtils.bytesToInts(buffer2, 0, words, 0, 16);



        // The high and low halves of the 64-bit bit count overwrite bytes 56 to 63, including any
        // stale bytes there.
        words[14] = (int) (byteCount >>> 32);
        words[15] = (int) (byteCount & 0xFFFFFFFF);
        processBlock();
    }

    @Override
    protected void preProcess() {
        // Padding runs on a copy, so the live state takes further updates and digests.
        int[] liveState = hashState.clone();
        byte[] liveBlock = buffer2.clone();
        // padMessage leaves byteCount untouched, so only hashState and buffer2 need saving; words
        // and schedule are rebuilt for every block anyway.
        padMessage();
        // Writes the five state words into the inherited 20-byte buffer.
        ArrayUtils.intsToBytes(hashState, 0, buffer, 0, 5);
        hashState = liveState;
        buffer2 = liveBlock;
    }

    @Override
    public void update(byte input) {
        // Wraps the byte in a one-element array so it takes the range path.
        updateRange(new byte[]{input}, 0, 1);
    }

    public void reset() {
        // Resetting the length makes the buffered count zero, so earlier buffer2 bytes can no
        // longer be read.
        initState();
    }

    @Override
    public void updateRange(byte[] input, int offset, int len) {
        processBytes(input, offset, len);
    }
}
