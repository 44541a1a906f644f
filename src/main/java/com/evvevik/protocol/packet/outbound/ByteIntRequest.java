/*
 * Encodes a request carrying a kind byte and an int value, with opcode 34 when main is true and 37
 * otherwise.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

public class ByteIntRequest extends OutgoingPacket {

	private final int value;
	private final byte kind;

	public ByteIntRequest(boolean header, byte type, boolean main, byte kind, int value) {
		super(header, main ? (short) 34 : (short) 37, type);

		this.value = value;
		this.kind = kind;

		// The body is 12 bytes (length 4, opcode 2, type 1, kind 1, value 4), and marker lengths
		// are added only when header is false.
		length = (header ? 0 : Markers.HEADER_LENGTH) + 4 + 2 + 1 + 1 + 4 + (header ? 0 : Markers.FOOTER_LENGTH);
		encode();
	}

	@Override
	protected void writeBody() {
		buffer.putInt(length);
		buffer.putShort(opcode);
		buffer.put(type);
		buffer.put(kind);
		buffer.putInt(value);
	}

}
