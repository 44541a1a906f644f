package com.evvevik.protocol.frame;

/**
 * The marker bytes that open and close every frame on the streaming quote socket.
 */
public final class Markers {

	/**
	 * Opens every frame in both directions; the readers skip bytes until they see these two.
	 */
	public static final byte[] HEADER = new byte[] { (byte) 0xAA, (byte) 0x55 };

	/**
	 * Closes every outgoing frame; incoming frames are read by their length and carry none.
	 */
	public static final byte[] FOOTER = new byte[] { (byte) 0xCC, (byte) 0x33 };

	public static final int HEADER_LENGTH = 2;

	public static final int FOOTER_LENGTH = 2;

	private Markers() {
	}
}
