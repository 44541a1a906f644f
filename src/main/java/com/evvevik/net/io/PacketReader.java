/*
 * Reads framed packets from a stream on its own thread and passes each complete frame to the
 * session registered for its channel. A frame is a two-byte marker, then a four-byte big-endian
 * length covering the whole frame, then the payload. Bytes before a marker are skipped. The
 * payload array and the output buffer start at the configured bufferSize, grow to fit larger
 * frames and are then reused. The loop ends on stop(), on end of stream or on any exception, and
 * in the last two cases it asks the channel registry to disconnect.
 */
package com.evvevik.net.io;

import com.evvevik.client.config.AppConfig;
import com.evvevik.client.config.store.ConfigHolder;
import com.evvevik.dispatch.ChannelRegistry;
import com.evvevik.protocol.frame.Markers;
import com.evvevik.net.registry.SessionRegistry;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class PacketReader implements Runnable {

	private int payloadLength;
	private int frameLength;
	private AtomicBoolean running = new AtomicBoolean(true);

	private final InputStream input;
	byte firstByte = -1;
	byte secondByte = -1;
	byte[] header = null;
	private byte[] payload = null;
	private int bytesRead = 0;
	private ByteBuffer buffer = null;

	private int payloadCapacity = ((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize;
	private int bufferCapacity = ((AppConfig) ConfigHolder.getInstance().getDescriptor()).bufferSize;

	private final byte channelId;

	public PacketReader(InputStream input, byte channelId) {
		payload = new byte[bufferCapacity];
		header = new byte[4];
		this.channelId = channelId;
		this.input = input;
	}

	/**
	 * Decodes four bytes as a big-endian int: 00 00 01 02 gives 258, and an array shorter than
	 * four gives 0.
	 */
	private int readLength(byte[] data) {
		int length = 0;
		if (data.length >= 4) {
			for (byte i = 0; i < 4; i++) {
				length += ((data[3 - i]) & 0xff) << (8 * i);
			}
		}
		return length;
	}

	public void stop() {
		running.set(false);
	}

	/**
	 * Doubles capacity but never past the payload length, so 1024 with a 3000-byte payload becomes
	 * 2048, then 3000.
	 */
	private void growPayload() {
		int newCapacity = (int) Math.min((long) payloadLength, Math.max(1L, payloadCapacity * 2L));
		payload = Arrays.copyOf(payload, newCapacity);
		payloadCapacity = newCapacity;
	}

	@Override
	public void run() {

		if (buffer == null) {
			buffer = ByteBuffer.allocate(bufferCapacity);
		}

		while (running.get()) {
			try {
				firstByte = (byte) input.read();
				if (firstByte == Markers.HEADER[0]) {
					secondByte = (byte) input.read();
					if (secondByte == Markers.HEADER[1]) {
						bytesRead = 0;
						do {
							// Loops because a single read may return fewer bytes than asked.
							bytesRead += input.read(header, bytesRead, (4 - bytesRead));
						} while (bytesRead < 4);

						frameLength = readLength(header);
						bytesRead = 0;
						// The payload excludes the two marker bytes and the four length bytes just
						// read.
						payloadLength = frameLength - 6;

						if (frameLength < 6) {
							throw new IOException("Invalid frame length: " + frameLength);
						}

						do {
							// Resize as the payload arrives if greater required
							if (bytesRead == payloadCapacity) {
								growPayload();
							}
							// Reads no further than the payload end or the array end, so bytes of
							// the next frame stay in the stream.
							int n = input.read(payload, bytesRead, (Math.min(payloadLength, payloadCapacity) - bytesRead));
							if (n < 0) {
								throw new EOFException();
							}
							bytesRead += n;
						} while (bytesRead < payloadLength);

						// The frame is rebuilt with marker and length ahead of the payload, so the
						// buffer must hold frameLength bytes.
						if (frameLength > bufferCapacity) {
							buffer = ByteBuffer.allocate(frameLength);
							bufferCapacity = frameLength;
						}

						if (buffer != null) {
							((Buffer) buffer).clear();
							buffer.put(Markers.HEADER);
							buffer.putInt(frameLength);
							buffer.put(payload, 0, payloadLength);
							((Buffer) buffer).flip();
							SessionRegistry.getInstance().getSession(channelId).appendAndParse(buffer);
						}
					}
					// Look for the next marker
					continue;
				}

				// A read of -1 is taken as end of stream and falls through to the disconnect
				// below.
				if (firstByte != -1) {
					// Not a valid marker, just discard bytes until valid marker is detected
					continue;
				}

				// This is a failure on the stream
				ChannelRegistry.getInstance().disconnect(channelId);
				break;
			} catch (Exception e) {
				// Only the first failure while running reports and disconnects. After stop() the
				// flag is already false, so the error from closed streams is ignored and the loop
				// exits on its condition.
				if (running.compareAndSet(true, false)) {
					e.printStackTrace();
					ChannelRegistry.getInstance().disconnect(channelId);
					break;
				}
			}
		}
	}
}
