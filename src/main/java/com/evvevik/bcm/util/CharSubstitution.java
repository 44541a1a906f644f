/*
 * Replaces each input byte with a byte of ALPHABET taken from a fixed offset past the input byte's
 * own position in ALPHABET, and returns a new array of the same length. A positive byte found at
 * index k becomes ALPHABET[k+22], wrapping past the end. Bytes that are zero, negative or absent
 * from ALPHABET all become ALPHABET[21].
 */
package com.evvevik.bcm.util;

public class CharSubstitution
{
	private static final byte[] ALPHABET						= "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`~!@#$%^&*()_+-=[]\\{}|;'\":<>,.?/".getBytes();
	private static final byte ALPHABET_SIZE						= (byte) ALPHABET.length;

	private static final int[] OFFSETS_A						= new int[] { 0, 3, 2, -2, -5, 6 };

	private static final int[] OFFSETS_B						= new int[] { 0, 4, -3, 5, 7, -4 };

	/**
	 * A linear search that returns the first matching index, or -1 when the value is absent.
	 */
	private static final int indexOfByte(final byte[] source, final byte value)
	{
		for (int i = 0, length = source.length; i < length; i++)
			if (source[i] == value)
				return i;

		return -1;
	}

	public static final byte[] substitute(final byte[] source)
	{
		final byte length = (byte) source.length;
		final byte[] dest = new byte[length];

		for (byte byteIndex = 0; byteIndex < length; byteIndex++)
		{
			final byte byteValue = source[byteIndex];

			byte spi;
			// A positive byte not found in ALPHABET gives -1 + 22 = 21, the same as the
			// non-positive case.
			if (byteValue > 0)
				spi = (byte) (22 + indexOfByte(ALPHABET, byteValue));

			else
				spi = 21;

			// Because k is below the size, one subtraction is enough to wrap: k+22 at or above the
			// size becomes k+22 minus the size.
			if (spi < 0)
				spi += ALPHABET_SIZE;
			else if (spi > (ALPHABET_SIZE - 1))
				spi -= ALPHABET_SIZE;

			dest[byteIndex] = ALPHABET[spi];
		}

		return dest;
	}
}
