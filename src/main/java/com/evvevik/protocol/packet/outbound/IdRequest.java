/*
 * Encodes an opcode 22 request carrying one int id after the type byte.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

public class IdRequest extends OutgoingPacket {

	private final int value;

	public IdRequest(boolean header, byte type, int id) {
		super(header, (short) 22, type);

		value = id;

		// The body is 11 bytes (length 4, opcode 2, type 1, id 4), and markers are counted only
		// when header is false.
		length = (header ? 0 : Markers.HEADER_LENGTH) + 4 + 2 + 1 + 4 + (header ? 0 : Markers.FOOTER_LENGTH);
		encode();
	}

	@Override
	protected void writeBody() {
		buffer.putInt(length);
		buffer.putShort(opcode);
		buffer.put(type);
		buffer.putInt(value);
	}

}
