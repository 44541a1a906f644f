package com.b.a.cipher;

public abstract class BlockCipher extends ArrayUtils {

    // when non-zero, loops run their body at least once
    public static int loopFlag;

    public int blockSize;

    public BlockCipher(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public abstract void reset();
}
