package com.evvevik.bcm.message;

/**
 * Class <code>KeyBytes</code> is
 * byte array wrapper
 * 
 */
public class KeyBytes
{

	private byte [] data = null;

	public KeyBytes (byte [] data)
	{
		// Stores the given array reference; no copy is made.
		this.data = data;
	}

	public byte [] getData ()
	{
		return data;
	}
}
