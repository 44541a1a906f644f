/*
 * Decodes an opcode 999 response holding a four-byte int, stores it as decimal text and passes
 * itself to the shared EventDispatcher.
 */
package com.evvevik.protocol.packet.inbound;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

public class IntStringResponse extends IncomingPacket {

	private String text = null;

	public IntStringResponse(byte type, ByteBuffer buffer) {
		super((short) 999, type, buffer);
		read();
	}

	@Override
	protected void readBody() {
		// Uses the buffer's byte order; an int of 42 becomes the text "42".
		text = String.valueOf(buffer.getInt());
	}

	@Override
	public void dispatch() {
		EventDispatcher.getInstance().dispatchIntStringResponse(this);
	}

}
