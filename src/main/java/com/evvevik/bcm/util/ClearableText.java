/*
 * Decodes bytes into text with a custom charset that turns each byte straight into one char. The
 * decoder stores its output CharBuffer in the buffer field, so clear can later overwrite that
 * buffer with zero chars. toString and toBytes read only the text field, and clear writes only to
 * the captured buffer.
 */
package com.evvevik.bcm.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class ClearableText
{
	private CharBuffer buffer = null;
	private String text = null;

	public ClearableText(final byte[] source)
	{
		// the decoder keeps a reference to its output buffer so that clear() can wipe it later
		final Charset charset = new Charset("mutable", null)
		{

			@Override
			public boolean contains(final Charset cs)
			{
				return false;
			}

			@Override
			public CharsetDecoder newDecoder()
			{
				// Average and maximum are both 1 because every byte produces exactly one char.
				return new CharsetDecoder(this, 1f, 1f)
				{
					@Override
					protected CoderResult decodeLoop(final ByteBuffer in, final CharBuffer out)
					{
						// Stores the output buffer that clear later overwrites.
						buffer = out;
						while (in.remaining() > 0)
						{
							final byte b = in.get();
							// Casting a byte to char sign-extends it, so a negative byte such as
							// -1 becomes 0xFFFF.
							out.append((char) b);
						}

						// UNDERFLOW reports that all input was consumed.
						return CoderResult.UNDERFLOW;
					}
				};
			}

			@Override
			public CharsetEncoder newEncoder()
			{
				// No encoder is provided; toBytes encodes with the platform default charset
				// instead.
				return null;
			}
		};

		text = new String(source, charset);
	}

	public byte[] toBytes()
	{
		return text.getBytes();
	}

	public void clear()
	{
		// If no decode ever stored a buffer, the length is 0 and nothing is written; put(i, ...)
		// writes at an absolute index, so it doesn't move the buffer's position.
		final int len = buffer != null ? buffer.length() : 0;
		for (int i = 0; i < len; i++)
			buffer.put(i, (char) 0x0);
	}

	@Override
	public String toString()
	{
		return text;
	}
}
