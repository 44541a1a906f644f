/*
 * Reads length-prefixed frames from an input stream until stopped or a read fails. Each frame is a
 * 4-byte big-endian header (ByteBuffer's default order) followed by that many payload bytes. run()
 * fills headerBuffer and hands the rest of each read to parseFrame, which gathers the payload and
 * passes each complete frame to MessageParser. headerBuffer, payloadBuffer and bytesRead persist
 * across reads, so a header or payload split over several reads is finished on a later read. Any
 * exception, including end of stream, stops the loop and is reported to SocketConnection.
 */
package com.evvevik.bcm.net.stream;

import com.evvevik.app.config.AppConfig;
import com.evvevik.app.config.holder.AppConfigHolder;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.dispatch2.MessageParser;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class PacketReader implements Runnable
{
	/**
	 * Volatile so that a stop() call from another thread is seen by the read loop.
	 */
	private volatile boolean running = true;
	private InputStream input = null;
	/**
	 * Byte count of the latest read, shared with parseFrame, which works out the leftover bytes
	 * from it.
	 */
	private int bytesRead = 0;
	private byte[] readBuffer = null;
	private ByteBuffer payloadBuffer = null;
	private ByteBuffer headerBuffer = null;
	private static int HEADER_LENGTH = 4;
	private final int bufferSize = ((AppConfig)AppConfigHolder.getInstance().getConfig()).bufferSize;
	
	public PacketReader(InputStream input) throws LibraryNotLoadedException
	{
		this.input = input;
		readBuffer = new byte[((AppConfig)AppConfigHolder.getInstance().getConfig()).bufferSize];
		payloadBuffer = ByteBuffer.allocate(((AppConfig)AppConfigHolder.getInstance().getConfig()).bufferSize);
		headerBuffer = ByteBuffer.allocate(HEADER_LENGTH);
	}
	
	/**
	 * Returns how many bytes of readBuffer remain after the frame that starts at offset, or -1
	 * when the read ran out partway through the payload. Example: with bytesRead 100, offset 4,
	 * length 30 and nothing buffered yet, 30 bytes complete the frame, so it returns 66 and run()
	 * resumes at offset 34.
	 */
	private int parseFrame(int offset)
	{
		int payloadLength = headerBuffer.getInt(0);
		
		// A header value above this threshold carries a sequence number instead of a frame length
		if (payloadLength > 20100205)
        {
			payloadBuffer.clear();
			headerBuffer.clear();
			SequenceTracker.getInstance().setSequence(payloadLength);
			return bytesRead - offset;
        }
        else
        {
        	if (payloadLength < 0 || payloadLength < payloadBuffer.position())
        		throw new IllegalStateException("Invalid frame length: " + payloadLength);
        	
        	int bytesRemaining = payloadLength - payloadBuffer.position();
        	int curSize = payloadBuffer.position();
        	
    		// When a frame is larger than the configured buffer, the buffer grows to exactly the
    		// frame length and keeps the bytes already gathered.
    		if (payloadBuffer.capacity() < curSize + bytesRemaining)
    		{
    			ByteBuffer tempBuffer = ByteBuffer.allocate(payloadLength);
    			tempBuffer.put(payloadBuffer.array(), 0, curSize);
    			payloadBuffer = tempBuffer;
    		}
    		
    		if (bytesRemaining > (bytesRead - offset))
    		{
    			payloadBuffer.put(readBuffer, offset, bytesRead - offset);
    			return -1;
    		}
    		else
    		{
				payloadBuffer.put(readBuffer, offset, bytesRemaining);
				
				try
				{
					MessageParser.getInstance().setBuffer(payloadBuffer);
					MessageParser.getInstance().parse();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
    			
    			payloadBuffer.clear();
    			headerBuffer.clear();
    			
    			return bytesRead - offset - bytesRemaining;
    		}
        }
	}
	
	public void stop()
	{
		running = false;
	}
	
	public void run() 
	{
		int numBytes = 0;
		int bytesRemaining = 0;
		boolean parseData = false;
		int offset = 0;
		
		while (running)
		{
			try
			{
				offset = 0;
				
				bytesRead = input.read(readBuffer, 0, bufferSize);
				
				if (bytesRead < 0)
					throw new EOFException();
				
				if (bytesRead == 0)
					continue;
				
				parseData = true;
				
				while (parseData)
				{
					if ((bytesRemaining = HEADER_LENGTH - headerBuffer.position()) > 0)
					{
						numBytes = Math.min(bytesRead - offset, bytesRemaining);
						headerBuffer.put(readBuffer, offset, numBytes);
						offset += numBytes;
					}
					
					if (headerBuffer.position() == HEADER_LENGTH)
					{
						numBytes = parseFrame(offset);
						
						// Both zero leftover bytes and -1 (payload incomplete) wait for the next
						// read.
						if (numBytes <= 0)
							parseData = false;
						else
							offset = bytesRead - numBytes;
					}
					else
						parseData = false;
				}
			}
			catch(Exception e)
			{
				running = false;
				SocketConnection.getInstance().notifyError(e);
			}
		}
	}

}
