package com.evvevik.bcm.io;

import com.evvevik.bcm.auth.EventDispatcher;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.message.ChunkBytes;
import com.evvevik.bcm.message.KeyBytes;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class <code>InputReader</code> is
 * used to read data/server notice messages
 * from input stream.
 * 
 *
 */
public class InputReader implements Runnable
{

	// ==========================================================
	private InputStream input = null;
	private byte [] buffer = null;
	private ByteBuffer byteBuffer = null;
	private int received = 0;
	private int expected = 0;
	private short messageId = 0;

	// ==========================================================	
	/**
	 * Constructor
	 * 
	 * @param input - input stream
	 * @param messageId - message identifier
	 * 
	 * @throws Exception
	 */
	public InputReader (InputStream input, short messageId) throws Exception
	{
		this.input = input;
		this.messageId = messageId;

		// Sets the payload length per message id: 4800 reads 8 bytes and 4801 reads 4. Any other
		// id throws before a buffer is allocated.
		switch (messageId)
		{
			case 4800:
			{
				expected = 8;
				break;
			}
			case 4801:
			{
				expected = 4;
				break;
			}
			default:
			{
				throw new Exception ("UNKNOWN MSG ID");
			}
		}

		buffer = new byte [expected];
		// byteBuffer gathers partial reads up to expected bytes; buffer is only scratch space for
		// a single read.
		byteBuffer = ByteBuffer.allocate (expected);
		byteBuffer.order (ByteOrder.BIG_ENDIAN);
		byteBuffer.clear ();
	}

	// ==========================================================	
	/**
	 * Read data/notice messages from input stream.
	 */
	@Override
	public void run ()
	{
		while (true)
		{
			try
			{
				// read only the bytes still missing from the expected length
				int bytesRead = input.read (buffer, 0, expected - received);
				if (bytesRead < 0)
				{
					throw new EOFException ("STREAM CLOSED BEFORE FULL PAYLOAD");
				}

				received += bytesRead;

				byteBuffer.put (buffer, 0, bytesRead);

				// Once the full length has arrived, the message is dispatched and the loop ends,
				// so each reader handles one message.
				if (received == expected)
				{
					switch (messageId)
					{
						case 4800:
						{
							// Passes the backing array itself, holding the bytes in order of
							// arrival.
							ChunkBytes chunk = new ChunkBytes (byteBuffer.array ());

							EventDispatcher.getInstance ().dispatchServerNotice (chunk);
							break;
						}
						case 4801:
						{
							KeyBytes key = new KeyBytes (byteBuffer.array ());

							EventDispatcher.getInstance ().dispatchServerMessage (key);
							break;
						}
					}
					break;
				}
			}
			catch (Exception e)
			{
				// After reporting the error, the reader stops.
				SocketConnection.getInstance ().notifyError (e);
				break;
			}
		}
	}
}
