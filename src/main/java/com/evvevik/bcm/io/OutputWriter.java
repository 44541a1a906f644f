package com.evvevik.bcm.io;

import com.evvevik.bcm.auth.SocketConnection;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class <code>OutputWriter</code> is
 * used to write requests to output stream asynchronously.
 * 
 *
 */
public class OutputWriter implements Runnable
{

	// ==========================================================
	private OutputStream output = null;
	private byte [] data = null;

	// ==========================================================	
	/**
	 * Constructor.
	 * 
	 * @param output - output stream.
	 * @param data - request message as byte array.
	 */
	public OutputWriter (OutputStream output, byte [] data)
	{
		this.output = output;
		this.data = data;
	}

	// ==========================================================	
	/**
	 * Send request message to output stream.
	 */
	@Override
	public void run ()
	{
		try
		{
			// Writers sharing a stream lock on it, so each message goes out whole, one at a time.
			synchronized (output)
			{
				try
				{
					ByteBuffer buffer = ByteBuffer.allocate (data.length);

					buffer.clear ();
					buffer.order (ByteOrder.BIG_ENDIAN);
					buffer.put (data);

					output.write (buffer.array ());
					// Flushed while still holding the lock, so the whole message leaves before
					// another writer starts.
					output.flush ();
				}
				catch (Exception e)
				{
					SocketConnection.getInstance ().notifyError (e);
				}
			}
		}
		catch (Exception e)
		{
			// Catches failures outside the inner block, such as a null stream reaching
			// synchronized.
			SocketConnection.getInstance ().notifyError (e);
		}
	}
}
