/*
 * Encodes a single int value request. Its opcode is 25 when main is true and 28 otherwise, and
 * both use the same layout.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

/**
 * Request with a single integer value; the flag selects the opcode.
 */
public class IntFlagRequest extends OutgoingPacket {

	private int value = -1;

	public IntFlagRequest(boolean header, byte type, boolean main, int value) {
		super(header, main ? (short) 25 : (short) 28, type);

		this.value = value;

		// 11 body bytes, plus marker lengths when header is false; encode() allocates exactly this
		// many bytes.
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
