package com.evvevik.bcm.message;

/**
 * Class <code>ChunkBytes</code> is
 * byte array wrapper
 * 
 *
 */
public class ChunkBytes
{

	// ==========================================================
	private byte [] data = null;

	// ==========================================================	
	/**
	 * Constructor
	 * 
	 * @param data
	 */
	public ChunkBytes (byte [] data)
	{
		// Keeps the array as given; InputReader passes its ByteBuffer's backing array here.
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
