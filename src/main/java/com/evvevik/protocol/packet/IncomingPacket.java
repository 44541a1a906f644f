package com.evvevik.protocol.packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The packet that incoming from server. That is abstract class, acts as
 * skeleton that each packet should extend it.
 */
public abstract class IncomingPacket {

	protected final short opcode;
	protected final byte type;
	protected final ByteBuffer buffer;

	protected byte code = -1;
	private int mark = -1;
	protected int offset = 0;

	/**
	 * Creates an incoming packet that reads from the given buffer.
	 * 
	 * @param opcode
	 *            of the related packet.
	 * @param type
	 *            of the packet.
	 * @param buffer
	 *            holding the packet data.
	 */
	public IncomingPacket(short opcode, byte type, ByteBuffer buffer) {
		this.opcode = opcode;
		this.type = type;
		this.buffer = buffer;
	}

	private void beforeRead() {
	}

	private void afterRead() {
	}

	protected abstract void readBody();

	protected final void skip(int skipLength) {
		int position = mark + skipLength;
		if (position > buffer.position()) {
			((Buffer) buffer).position(position);
		}
	}

	/**
	 * Main execution starts form here these call hooks.
	 */
	protected void read() {
		beforeRead();
		readBody();
		afterRead();
	}

	public abstract void dispatch();

	/**
	 * @return type of the packet.
	 */
	public final byte getType() {
		return type;
	}

	protected final void markPosition() {
		mark = buffer.position();
	}

	public byte getCode() {
		return code;
	}

}
