/*
 * Compresses 64-byte blocks with the MD5 round functions, shifts and constants. Input gathers in
 * block until 64 bytes are present; each full block is folded into the four-word state, and a
 * running bit count records how much was fed. preProcess pads the pending data with 0x80, zeros
 * and the bit count, compresses it, writes the state into the inherited buffer, then restores
 * state and block from copies taken beforehand.
 */
package com.b.a.cipher;

public class Md5Digest extends Digest {

    /**
     * state is the running chaining value, block the partial 64-byte input, and bitCount the bits
     * fed so far, from which the buffered byte count is derived.
     */
    private int[] state = new int[4];
    private byte[] block = new byte[64];
    private int[] words = new int[16];
    private int bitCount;
    /**
     * Working registers for one transform call; their values are not used between calls.
     */
    private int regA, regB, regC, regD;

    public Md5Digest() {
        super(16);
        init();
    }

    /**
     * Circular left rotation; for shift 7, 0x80000000 becomes 0x00000040.
     */
    private static int rotateLeft(int value, int shift) {
        return (value << shift) | (value >>> (32 - shift));
    }

    private static int funcF(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    /**
     * One step: adds the mixing function of the other three registers, a message word and a
     * constant to a, rotates by s and adds b; the other three round helpers differ only in the
     * mixing function.
     */
    private int roundF(int a, int b, int c, int d, int mx, int s, int ti) {
        a += funcF(b, c, d) + mx + ti;
        a = rotateLeft(a, s);
        return a + b;
    }

    private static int funcG(int x, int y, int z) {
        return (x & z) | (~z & y);
    }

    private int roundG(int a, int b, int c, int d, int mx, int s, int ti) {
        a += funcG(b, c, d) + mx + ti;
        a = rotateLeft(a, s);
        return a + b;
    }

    private static int funcH(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int roundH(int a, int b, int c, int d, int mx, int s, int ti) {
        a += funcH(b, c, d) + mx + ti;
        a = rotateLeft(a, s);
        return a + b;
    }

    private static int funcI(int x, int y, int z) {
        return y ^ (~z | x);
    }

    private int roundI(int a, int b, int c, int d, int mx, int s, int ti) {
        a += funcI(b, c, d) + mx + ti;
        a = rotateLeft(a, s);
        return a + b;
    }

    public void init() {
        initState();
    }

    /**
     * Loads the four standard MD5 initial chaining values and restarts the bit count at zero.
     */
    private void initState() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        bitCount = 0;
    }

    /**
     * Example: with 10 bytes buffered (bitCount 80), adding 60 sets bitCount to 560, fills the 54
     * free bytes, compresses, and leaves 6 bytes to store at the start of block.
     */
    private void processInput(byte[] input, int offset, int length) {
        // Bytes already buffered: the byte count modulo 64.
        int count = (bitCount >>> 3) & 0x3f;
        bitCount += length << 3;
        int needed = 64 - count;
        boolean forceBlocks = false;
        if (count + length >= 64) {
            copyRange(input, offset, block, count, needed);
            bytesToInts(block, 0, words, 0, 16);
            transform();
            offset += needed;
            length -= needed;
            count = 0;
            forceBlocks = BlockCipher.loopFlag != 0;
        }
        // Fewer than 64 bytes left: store them after any buffered bytes and wait for more input or
        // padding.
        if (!forceBlocks && length < 64) {
            copyRange(input, offset, block, count, length);
            return;
        }
        // Compresses whole 64-byte blocks straight from the input.
        do {
            copyRange(input, offset, block, 0, 64);
            bytesToInts(block, 0, words, 0, 16);
            transform();
            offset += 64;
            length -= 64;
        } while (length >= 64);
        // Reaching here means the first branch ran, since a length of 64 or more always meets
        // count + length >= 64, so count is 0 and the tail starts the block.
        copyRange(input, offset, block, count, length);
    }

    /**
     * Reads block as sixteen little-endian words, so bytes 01 02 03 04 form 0x04030201, then runs
     * four groups of sixteen steps and adds the registers into state.
     */
    private void transform() {
        int[] x = new int[16];
        for (int i = 0, idx = 0; idx < block.length; i++, idx += 4) {
            x[i] = ((block[idx] & 0xff) << 0) +
                    ((block[idx + 1] & 0xff) << 8) +
                    ((block[idx + 2] & 0xff) << 16) +
                    ((block[idx + 3] & 0xff) << 24);
        }
        regA = state[0];
        regB = state[1];
        regC = state[2];
        regD = state[3];

        regA = roundF(regA, regB, regC, regD, x[0], 7, 0xd76aa478);
        regD = roundF(regD, regA, regB, regC, x[1], 12, 0xe8c7b756);
        regC = roundF(regC, regD, regA, regB, x[2], 17, 0x242070db);
        regB = roundF(regB, regC, regD, regA, x[3], 22, 0xc1bdceee);
        regA = roundF(regA, regB, regC, regD, x[4], 7, 0xf57c0faf);
        regD = roundF(regD, regA, regB, regC, x[5], 12, 0x4787c62a);
        regC = roundF(regC, regD, regA, regB, x[6], 17, 0xa8304613);
        regB = roundF(regB, regC, regD, regA, x[7], 22, 0xfd469501);
        regA = roundF(regA, regB, regC, regD, x[8], 7, 0x698098d8);
        regD = roundF(regD, regA, regB, regC, x[9], 12, 0x8b44f7af);
        regC = roundF(regC, regD, regA, regB, x[10], 17, 0xffff5bb1);
        regB = roundF(regB, regC, regD, regA, x[11], 22, 0x895cd7be);
        regA = roundF(regA, regB, regC, regD, x[12], 7, 0x6b901122);
        regD = roundF(regD, regA, regB, regC, x[13], 12, 0xfd987193);
        regC = roundF(regC, regD, regA, regB, x[14], 17, 0xa679438e);
        regB = roundF(regB, regC, regD, regA, x[15], 22, 0x49b40821);

        regA = roundG(regA, regB, regC, regD, x[1], 5, 0xf61e2562);
        regD = roundG(regD, regA, regB, regC, x[6], 9, 0xc040b340);
        regC = roundG(regC, regD, regA, regB, x[11], 14, 0x265e5a51);
        regB = roundG(regB, regC, regD, regA, x[0], 20, 0xe9b6c7aa);
        regA = roundG(regA, regB, regC, regD, x[5], 5, 0xd62f105d);
        regD = roundG(regD, regA, regB, regC, x[10], 9, 0x02441453);
        regC = roundG(regC, regD, regA, regB, x[15], 14, 0xd8a1e681);
        regB = roundG(regB, regC, regD, regA, x[4], 20, 0xe7d3fbc8);
        regA = roundG(regA, regB, regC, regD, x[9], 5, 0x21e1cde6);
        regD = roundG(regD, regA, regB, regC, x[14], 9, 0xc33707d6);
        regC = roundG(regC, regD, regA, regB, x[3], 14, 0xf4d50d87);
        regB = roundG(regB, regC, regD, regA, x[8], 20, 0x455a14ed);
        regA = roundG(regA, regB, regC, regD, x[13], 5, 0xa9e3e905);
        regD = roundG(regD, regA, regB, regC, x[2], 9, 0xfcefa3f8);
        regC = roundG(regC, regD, regA, regB, x[7], 14, 0x676f02d9);
        regB = roundG(regB, regC, regD, regA, x[12], 20, 0x8d2a4c8a);

        regA = roundH(regA, regB, regC, regD, x[5], 4, 0xfffa3942);
        regD = roundH(regD, regA, regB, regC, x[8], 11, 0x8771f681);
        regC = roundH(regC, regD, regA, regB, x[11], 16, 0x6d9d6122);
        regB = roundH(regB, regC, regD, regA, x[14], 23, 0xfde5380c);
        regA = roundH(regA, regB, regC, regD, x[1], 4, 0xa4beea44);
        regD = roundH(regD, regA, regB, regC, x[4], 11, 0x4bdecfa9);
        regC = roundH(regC, regD, regA, regB, x[7], 16, 0xf6bb4b60);
        regB = roundH(regB, regC, regD, regA, x[10], 23, 0xbebfbc70);
        regA = roundH(regA, regB, regC, regD, x[13], 4, 0x289b7ec6);
        regD = roundH(regD, regA, regB, regC, x[0], 11, 0xeaa127fa);
        regC = roundH(regC, regD, regA, regB, x[3], 16, 0xd4ef3085);
        regB = roundH(regB, regC, regD, regA, x[6], 23, 0x04881d05);
        regA = roundH(regA, regB, regC, regD, x[9], 4, 0xd9d4d039);
        regD = roundH(regD, regA, regB, regC, x[12], 11, 0xe6db99e5);
        regC = roundH(regC, regD, regA, regB, x[15], 16, 0x1fa27cf8);
        regB = roundH(regB, regC, regD, regA, x[2], 23, 0xc4ac5665);

        regA = roundI(regA, regB, regC, regD, x[0], 6, 0xf4292244);
        regD = roundI(regD, regA, regB, regC, x[7], 10, 0x432aff97);
        regC = roundI(regC, regD, regA, regB, x[14], 15, 0xab9423a7);
        regB = roundI(regB, regC, regD, regA, x[5], 21, 0xfc93a039);
        regA = roundI(regA, regB, regC, regD, x[12], 6, 0x655b59c3);
        regD = roundI(regD, regA, regB, regC, x[3], 10, 0x8f0ccc92);
        regC = roundI(regC, regD, regA, regB, x[10], 15, 0xffeff47d);
        regB = roundI(regB, regC, regD, regA, x[1], 21, 0x85845dd1);
        regA = roundI(regA, regB, regC, regD, x[8], 6, 0x6fa87e4f);
        regD = roundI(regD, regA, regB, regC, x[15], 10, 0xfe2ce6e0);
        regC = roundI(regC, regD, regA, regB, x[6], 15, 0xa3014314);
        regB = roundI(regB, regC, regD, regA, x[13], 21, 0x4e0811a1);
        regA = roundI(regA, regB, regC, regD, x[4], 6, 0xf7537e82);
        regD = roundI(regD, regA, regB, regC, x[11], 10, 0xbd3af235);
        regC = roundI(regC, regD, regA, regB, x[2], 15, 0x2ad7d2bb);
        regB = roundI(regB, regC, regD, regA, x[9], 21, 0xeb86d391);

        // Adding into the prior state, not replacing it, chains each block onto those before.
        state[0] += regA;
        state[1] += regB;
        state[2] += regC;
        state[3] += regD;
    }

    /**
     * Wraps the byte in a one-element array so single bytes take the same buffering path as
     * ranges.
     */
    @Override
    public void update(byte b) {
        byte[] arr = new byte[]{b};
        updateRange(arr, 0, 1);
    }

    /**
     * Overriding the per-byte loop sends updateBytes and updateString to processInput in one call.
     */
    @Override
    public void updateRange(byte[] input, int offset, int length) {
        processInput(input, offset, length);
    }

    /**
     * Example: with 20 bytes buffered, 0x80 goes at 20, bytes 21 to 55 are zeroed and the bit
     * count 160 lands at byte 56 as 0xA0 with 57 to 63 zero, then one compression runs.
     */
    private void finishPadding() {
        int index = (bitCount >>> 3) & 0x3f;
        block[index++] = (byte) 0x80;
        // Past offset 56 the eight length bytes don't fit: finish this block with zeros, compress
        // it, and zero a new one for the length.
        if (index > 56) {
            fillRange(block, index, (byte) 0, 64 - index);
            transform();
            fillRange(block, 0, (byte) 0, 56);
            if (BlockCipher.loopFlag != 0) {
                fillRange(block, index, (byte) 0, 56 - index);
            }
        } else {
            fillRange(block, index, (byte) 0, 56 - index);
        }
        bytesToInts(block, 0, words, 0, 16);
        words[14] = bitCount >>> 32;
        words[15] = bitCount & 0xffffffff;
        // bitCount is an int, so its four bytes go low first into 56 to 59 and the upper four
        // length bytes are always zero.
        block[59] = (byte) ((bitCount & 0xff000000) >> 24);
        block[58] = (byte) ((bitCount & 0xff0000) >> 16);
        block[57] = (byte) ((bitCount & 0xff00) >> 8);
        block[56] = (byte) ((bitCount & 0xff) >> 0);
        fillRange(block, 60, (byte) 0, 4);
        transform();
    }

    @Override
    protected void preProcess() {
        // Padding runs on a copy, so the live state takes further updates and digests.
        int[] liveState = state.clone();
        byte[] liveBlock = block.clone();
        finishPadding();
        // Writes each state word low byte first, so 0x67452301 gives 01 23 45 67.
        for (int i = 0, idx = 0; i < state.length; i++, idx += 4) {
            buffer[idx] = (byte) (state[i] & 0xFF);
            buffer[idx + 1] = (byte) ((state[i] >> 8) & 0xFF);
            buffer[idx + 2] = (byte) ((state[i] >> 16) & 0xFF);
            buffer[idx + 3] = (byte) ((state[i] >> 24) & 0xFF);
        }
        // Restoring leaves the finished result in buffer while state and block continue from the
        // unpadded data.
        state = liveState;
        block = liveBlock;
    }
}
