/*
 * Encodes an opcode 100 request carrying a kind byte, an int key and a counted list of ints copied
 * into an array when the request is built.
 */
package com.evvevik.protocol.packet.outbound;

import com.evvevik.protocol.frame.Markers;
import com.evvevik.protocol.packet.OutgoingPacket;

import java.util.ArrayList;

public class IntListRequest extends OutgoingPacket {

	private final int count;
	private final int key;
	private final byte kind;
	private final int[] values;

	public IntListRequest(boolean header, byte type, byte kind, ArrayList<Integer> list, int key) {
		super(header, (short) 100, type);

		this.kind = kind;
		count = list.size();
		this.key = key;
		values = new int[count];

		int i = 0;
		// Unboxes each element, so a null element throws NullPointerException here.
		for (int value : list) {
			values[i] = value;
			i++;
		}

		// The body is 16 fixed bytes plus 4 per value, so three values give 28 bytes before
		// markers.
		length = (header ? 0 : Markers.HEADER_LENGTH) + 4 + 2 + 1 + 1 + 4 + 4 + 4 * count + (header ? 0 : Markers.FOOTER_LENGTH);
		encode();
	}

	@Override
	protected void writeBody() {
		buffer.putInt(length);
		buffer.putShort(opcode);
		buffer.put(type);
		buffer.put(kind);
		buffer.putInt(key);
		buffer.putInt(count);

		// Values follow the count in list order, and their number equals the count written just
		// before them.
		for (int i = 0; i < count; i++) {
			buffer.putInt(values[i]);
		}
	}
	
}
