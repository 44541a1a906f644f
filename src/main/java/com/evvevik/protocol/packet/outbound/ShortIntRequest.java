/*
 * Encodes an opcode 997 request holding a short key and an int value, with no type byte in the
 * body.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

public class ShortIntRequest extends OutgoingPacket {

	private int value = -1;
	private short key = -1;

	public ShortIntRequest(boolean header, byte type, short key, int value) {
		super(header, (short) 997, type);

		this.value = value;
		this.key = key;

		// The body is 12 bytes (length 4, opcode 2, key 2, value 4), plus markers when header is
		// false.
		length = (header ? 0 : Markers.HEADER_LENGTH) + 4 + 2 + 2 + 4 + (header ? 0 : Markers.FOOTER_LENGTH);
		encode();
	}

	@Override
	protected void writeBody() {
		buffer.putInt(length);
		buffer.putShort(opcode);
		buffer.putShort(key);
		buffer.putInt(value);
	}

}
