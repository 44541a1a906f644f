package com.evvevik.bcm.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class <code>HeartbeatMessage</code> is
 * ByteBuffer wrapper for heartbeat message.
 * 
 *
 */
public class HeartbeatMessage
{

	// ==========================================================
	private ByteBuffer buffer = null;

	// ==========================================================	
	/**
	 * Constructor.
	 */
	public HeartbeatMessage ()
	{
		buffer = ByteBuffer.allocate (4);
		buffer.order (ByteOrder.BIG_ENDIAN);
		// Fills all four allocated bytes big-endian, so array() holds exactly this payload.
		buffer.putInt (20100205);
	}

	// ==========================================================	
	/**
	 * get data as byte array
	 * 
	 * @return byte[]
	 */
	public byte [] getBytes ()
	{
		// The backing array, not a copy.
		return buffer.array ();
	}
}
