/*
 * Static byte and int array helpers that BlockCipher and Digest inherit: fill, zero, copy and XOR
 * over index ranges, big-endian conversion between bytes and 32-bit words, and hex output through
 * a nibble table built once in the static initializer. Every range loop here checks
 * BlockCipher.loopFlag, so an empty range is skipped only while that flag is zero.
 */
package com.b.a.cipher;

public class ArrayUtils {

    public static int mode;

    private static final String nibbleTable;

    // XOR-decodes the constant with a repeating 7-entry key
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 108;
                    break;
                case 4:
                    key = 17;
                    break;
                case 5:
                    key = 43;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (length > index);
        nibbleTable = new String(chars).intern();
    }

    public static void clear(byte[] buffer) {
        fill(buffer, (byte) 0);
    }

    public static void fill(byte[] buffer, byte value) {
        fillRange(buffer, 0, value, buffer.length);
    }

    /**
     * Writes value into buffer[offset] through buffer[offset + length - 1]; clear, fill and
     * clearRange all route here.
     */
    public static void fillRange(byte[] buffer, int offset, byte value, int length) {
        int i = offset;
        if (BlockCipher.loopFlag == 0 && i >= offset + length) {
            return;
        }
        do {
            buffer[i] = value;
            i++;
        } while (i < offset + length);
    }

    public static void clearRange(byte[] buffer, int offset, int length) {
        fillRange(buffer, offset, (byte) 0, length);
    }

    /**
     * Copies front to back by index; CbcMode, Md5Digest and RandomGenerator use it for block and
     * pool copies.
     */
    public static void copyRange(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        int i = 0;
        if (BlockCipher.loopFlag != 0 || i < length) {
            do {
                dst[dstOffset + i] = src[srcOffset + i];
            } while (++i < length);
        }
    }

    /**
     * Reads a and b at each index before writing dst, so dst may be a or b itself at the same
     * offset.
     */
    public static void xorRange(byte[] a, int offA, byte[] b, int offB, byte[] dst, int offDst, int len) {
        int i = 0;
        if (BlockCipher.loopFlag != 0 || i < len) {
            do {
                dst[offDst + i] = (byte) (a[offA + i] ^ b[offB + i]);
            } while (++i < len);
        }
    }

    /**
     * Packs four bytes per word, first byte highest: bytes 12 34 56 78 become 0x12345678; each
     * byte is masked to 0..255 first so sign bits don't spread.
     */
    public static void bytesToInts(byte[] src, int srcOffset, int[] dst, int dstOffset, int wordCount) {
        int i = 0;
        if (BlockCipher.loopFlag != 0 || i < wordCount) {
            do {
                dst[dstOffset + i] = ((src[srcOffset + (i * 4)] & 0xFF) << 24) |
                        ((src[srcOffset + (i * 4) + 1] & 0xFF) << 16) |
                        ((src[srcOffset + (i * 4) + 2] & 0xFF) << 8) |
                        ((src[srcOffset + (i * 4) + 3] & 0xFF));
            } while (++i < wordCount);
        }
    }

    public static void copy(byte[] src, byte[] dst) {
        copyRange(src, 0, dst, 0, src.length);
    }

    /**
     * Reverse of bytesToInts: 0x12345678 is written as 12 34 56 78, the cast keeping only the low
     * byte of each shifted value.
     */
    public static void intsToBytes(int[] src, int srcOffset, byte[] dst, int dstOffset, int wordCount) {
        int i = 0;
        if (BlockCipher.loopFlag != 0 || i < wordCount) {
            do {
                dst[dstOffset + (i * 4)] = (byte) (src[srcOffset + i] >>> 24);
                dst[dstOffset + (i * 4) + 1] = (byte) (src[srcOffset + i] >>> 16);
                dst[dstOffset + (i * 4) + 2] = (byte) (src[srcOffset + i] >>> 8);
                dst[dstOffset + (i * 4) + 3] = (byte) (src[srcOffset + i]);
            } while (++i < wordCount);
        }
    }

    /**
     * Emits the high nibble first; masking after the shift keeps a negative byte's index in 0..15,
     * so 0xAB looks up table entries 10 then 11.
     */
    public static String toHex(byte[] buffer, int offset, int length) {
        String nibbleTable = ArrayUtils.nibbleTable;
        StringBuffer sb = new StringBuffer();
        int i = offset;
        if (BlockCipher.loopFlag != 0 || i < offset + length) {
            do {
                sb.append(nibbleTable.charAt((buffer[i] >>> 4) & 0x0F));
                sb.append(nibbleTable.charAt(buffer[i] & 0x0F));
                i++;
            } while (i < offset + length);
        }
        return "" + sb + "";
    }
}
