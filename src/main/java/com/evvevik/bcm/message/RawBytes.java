package com.evvevik.bcm.message;

/**
 * Class <code>RawBytes</code> is
 * byte array wrapper
 * 
 *
 */
public class RawBytes
{

	// ==========================================================
	private byte [] data = null;

	// ==========================================================	
	/**
	 * Constructor
	 * 
	 * @param data
	 */
	public RawBytes (byte [] data)
	{
		// Keeps the caller's array itself, so later changes to that array show through getData.
		this.data = data;
	}

	// ==========================================================	
	/**
	 * get data
	 * 
	 * @return byte[]
	 */
	public byte [] getData ()
	{
		return data;
	}
}
