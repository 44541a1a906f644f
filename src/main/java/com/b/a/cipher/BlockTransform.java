/*
 * Adds a width to BlockCipher's block size and declares processBlock, mapping one block between
 * offset positions.
 */
package com.b.a.cipher;

public abstract class BlockTransform extends BlockCipher {

    public int width;

    public BlockTransform(int blockSize, int width) {
        super(blockSize);
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public abstract void processBlock(byte[] input, int inputOffset, byte[] output, int outputOffset);
}
