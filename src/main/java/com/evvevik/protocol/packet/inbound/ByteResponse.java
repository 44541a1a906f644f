/*
 * Decodes an opcode 1000 response holding one byte, read on construction, and hands itself to the
 * shared EventDispatcher on dispatch.
 */
package com.evvevik.protocol.packet.inbound;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

public class ByteResponse extends IncomingPacket {

	private byte value = -1;

	public ByteResponse(byte type, ByteBuffer buffer) {
		super((short) 1000, type, buffer);
		// Runs after field initializers, so the -1 default cannot overwrite the byte read here.
		read();
	}

	@Override
	protected void readBody() {
		value = buffer.get();
	}

	@Override
	public void dispatch() {
		EventDispatcher.getInstance().dispatchByteResponse(this);
	}

}
