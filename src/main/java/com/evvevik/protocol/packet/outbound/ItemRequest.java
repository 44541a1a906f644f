/*
 * Encodes an opcode 40 request holding one int value after the length, opcode and type fields.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

public class ItemRequest extends OutgoingPacket {

	private int value = -1;

	public ItemRequest(boolean header, byte type, int value) {
		super(header, (short) 40, type);

		this.value = value;

		// The sum is 11 body bytes, and an undercount would overflow the exact-size buffer that
		// encode() allocates.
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
