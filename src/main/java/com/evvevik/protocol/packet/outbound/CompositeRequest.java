/*
 * Builds one of two body layouts, picked by constructor. The key constructor also stores the
 * id-to-key pair in the shared IntMap instance before encoding.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.dispatch.IntMap;
import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

/**
 * Request whose body depends on the opcode: 31 carries a short key, 32 a
 * start and end value.
 */
public class CompositeRequest extends OutgoingPacket {

	private final short key;
	private final int id;
	private final int start;
	private final int end;

	public CompositeRequest(boolean header, byte type, int id, int start, int end) {
		super(header, (short) 32, type);

		this.id = id;
		key = -1;
		this.start = start;
		this.end = end;

		// The body is 21 bytes: length 4, opcode 2, zero short 2, type 1, id 4, start 4 and end 4.
		length = (header ? 0 : Markers.HEADER_LENGTH) + 4 + 2 + 2 + 1 + 4 + 4 + 4 + (header ? 0 : Markers.FOOTER_LENGTH);
		encode();
	}

	public CompositeRequest(boolean header, byte type, int id, short key) {
		super(header, (short) 31, type);

		this.id = id;
		this.key = key;
		start = -1;
		end = -1;

		// The body is 15 bytes, ending in the 2-byte key instead of start and end.
		length = (header ? 0 : Markers.HEADER_LENGTH) + 4 + 2 + 2 + 1 + 4 + 2 + (header ? 0 : Markers.FOOTER_LENGTH);
		IntMap.getInstance().put(id, key);
		encode();
	}

	@Override
	protected void writeBody() {
		buffer.putInt(length);
		buffer.putShort(opcode);
		// Both length sums count these two zero bytes between opcode and type.
		buffer.putShort((short) 0);
		buffer.put(type);
		buffer.putInt(id);
		// Branches on opcode so the bytes written match the length set by whichever constructor
		// ran.
		if (opcode == 31) {
			buffer.putShort(key);
		} else if (opcode == 32) {
			buffer.putInt(start);
			buffer.putInt(end);
		}
	}

}
