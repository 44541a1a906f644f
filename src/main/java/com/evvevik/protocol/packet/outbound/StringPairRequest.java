/*
 * Encodes an opcode 990 request that always includes header and footer markers. It carries an
 * integer as text plus two strings, each written as a 4-byte length followed by its bytes.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

public class StringPairRequest extends OutgoingPacket {

	private final byte kind;
	private byte[] intText = null;
	private byte[] firstBytes = null;
	private byte[] secondBytes = null;

	public StringPairRequest(byte type, byte kind, int integer, String first, String second) {
		super(false, (short) 990, type);

		// getBytes() uses the platform default charset, and the lengths count bytes, not
		// characters.
		firstBytes = first.getBytes();
		secondBytes = second.getBytes();
		intText = String.valueOf(integer).getBytes();
		this.kind = kind;

		// With integer 7, first "ab" and second "c", this gives 4+2+1+4+1+4+2+4+1 = 23 bytes plus
		// markers.
		length = Markers.HEADER_LENGTH + 4 + 2 + 1 + 4 + intText.length + 4 + firstBytes.length + 4 + secondBytes.length
				+ Markers.FOOTER_LENGTH;
		encode();
	}

	@Override
	protected void writeBody() {
		buffer.putInt(length);
		buffer.putShort(opcode);
		// Only kind is written here; type stays on the packet object and never enters the body.
		buffer.put(kind);
		buffer.putInt(intText.length);
		buffer.put(intText);
		buffer.putInt(firstBytes.length);
		buffer.put(firstBytes);
		buffer.putInt(secondBytes.length);
		buffer.put(secondBytes);
	}

}
