/*
 * Writes one frame to a shared output stream: a 4-byte big-endian payload length, then the payload
 * bytes, which is the layout PacketReader parses. Write errors are reported to SocketConnection
 * instead of being thrown.
 */
package com.evvevik.bcm.net.stream;

import com.evvevik.bcm.auth.SocketConnection;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketWriter implements Runnable
{
	private OutputStream output = null;
	private byte[] payload = null;
	
	public PacketWriter(OutputStream output, byte[] payload)
	{
		this.output = output;
		this.payload = payload;
	}
	
	public void run() 
	{
		ByteBuffer sizeBuffer = null;
		ByteBuffer payloadBuffer = null;
		
		try
		{
			// Holding the stream's monitor keeps the length and the payload of one frame adjacent
			// when several writers share the stream.
			synchronized(output)
			{
				try
				{
					sizeBuffer = ByteBuffer.allocate(4);
					sizeBuffer.clear();
					sizeBuffer.order(ByteOrder.BIG_ENDIAN);
					sizeBuffer.putInt(payload.length);
					
					output.write(sizeBuffer.array());
					output.flush();
					
					payloadBuffer = ByteBuffer.allocate(payload.length);
					payloadBuffer.clear();
					payloadBuffer.order(ByteOrder.BIG_ENDIAN);
					payloadBuffer.put(payload);
					
					output.write(payloadBuffer.array());
					output.flush();
				}
				catch(Exception e)
				{
					SocketConnection.getInstance().notifyError(e);
				}
			}
		}
		catch(Exception e)
		{
			SocketConnection.getInstance().notifyError(e);
		}
	}

}
