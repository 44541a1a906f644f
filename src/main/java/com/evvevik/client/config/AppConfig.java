package com.evvevik.client.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

/**
 * Settings of the streaming quote socket: the two channel hosts and ports, socket timeouts and the
 * receive buffer size.
 */
public class AppConfig extends LibraryDescriptor {
	/**
	 * Channel 2 (primary) server.
	 */
	public final String primaryHost = "quote.example".intern();
	public final short primaryPort = Short.valueOf((short) 9001);
	/**
	 * Channel 3 (secondary, futures) server.
	 */
	public final String secondaryHost = "futures.quote.example".intern();
	public final short secondaryPort = Short.valueOf((short) 9002);
	public final int connectTimeout = Integer.valueOf(60000);
	public final int readTimeout = Integer.valueOf(60000);
	/**
	 * Receive buffer size in bytes; the packet readers raise it when a larger frame arrives.
	 */
	public int bufferSize = Integer.valueOf(10960);

	public AppConfig() {
		// Mode 3 compares the code only, so bind must pass environment code 2.
		super((byte) 3, (byte) 2, null);
	}
}
