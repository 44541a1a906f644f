package com.evvevik.protocol.packet;

import com.evvevik.protocol.frame.Markers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The packet that is sent to server. It is just a skeleton and it has ability
 * to write header or footer if exists.
 */
public abstract class OutgoingPacket {

	protected final byte type;
	protected final short opcode;
	protected int length = 0;
	protected final boolean withHeader;
	protected ByteBuffer buffer = null;

	/**
	 * Creates a new outgoing packet.
	 * 
	 * @param header
	 *            if set, no header and footer markers are written.
	 * @param opcode
	 *            of the packet.
	 * @param type
	 *            of the packet.
	 */
	public OutgoingPacket(boolean header, short opcode, byte type) {
		this.type = type;
		this.opcode = opcode;
		this.withHeader = header;
	}

	private void writeHeader() {
		if (!withHeader) {
			buffer.put(Markers.HEADER);
		}
	}

	private void writeFooter() {
		if (!withHeader) {
			buffer.put(Markers.FOOTER);
		}
	}

	protected abstract void writeBody();

	protected final void encode() {
		buffer = ByteBuffer.allocate(length);

		writeHeader();
		writeBody();
		writeFooter();

		((Buffer) buffer).flip();
	}

	/**
	 * Return ready to send data.
	 * 
	 * @return bytebuffer.
	 */
	public final ByteBuffer getBuffer() {
		return buffer;
	}

}
