/*
 * Connection settings that SocketConnection reads through AppConfigHolder: host, port, connect and
 * read timeouts, the buffer size for both socket streams, the write timeout handed to the
 * heartbeat watchdog, and the TLS protocol list, whose being non-empty selects the
 * protocol-restricted connect.
 */
package com.evvevik.app.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

public class AppConfig extends LibraryDescriptor {
	public final int heartbeatSeconds = Integer.valueOf(90);
	public final String host = "server.example".intern();
	public final int port = Integer.valueOf(8000); 
	public final int connectTimeout = Integer.valueOf(60000); 
	public final int readTimeout = Integer.valueOf(60000);
	public final int writeTimeout = Integer.valueOf(60000);
	public final String loginUrl = "https://sso.example/session".intern(); 
	public final int pingTimeout = Integer.valueOf(60000);
	public final int bufferSize = Integer.valueOf(10960);
	public final int retryTimeout = Integer.valueOf(60000);
	public final int idleTimeout = Integer.valueOf(60000);
	public final String[] tlsProtocols = new String[] {"TLSv1.2"};
	
	public AppConfig() {
		// Mode 2 compares only version and code, so binding succeeds only with code 2 and version
		// 248; the null name is never read in this mode.
		super((byte) 2, (byte) 2, null, 248);
	}
}
