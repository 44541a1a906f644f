package com.evvevik.net.ssl;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;

import com.evvevik.security.CertificateVerifier;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

/** Build connection using SSL certificate authentication */
public class SslSocketFactory {
	private SslSocketFactory() {}
	
	/** Get SSLSocketFactory instance */
	public static SslSocketFactory getInstance() { return instance; }
	
	/** Connect to host
	 * @param host Host name or Ip address
	 * @param port TCP port
	 * @param handshakeTimeoutMs Timeout value in millisecond for SSL handshake process
	 * @param socketTimeoutMs Timeout value in millisecond for connecting the socket
	 * @param context Current context for reading from assests
	 * @param sslCert Local SSL certificate file path
	 * @param verifyPeer If true, the peer (server) host and certificate is verified before completing connection*/
	public SSLSocket connect(String host, int port, 
								int handshakeTimeoutMs, int socketTimeoutMs, 
								Context context, String sslCert, boolean verifyPeer, boolean checkExpiry) 
					throws IOException, CertificateException {
		X509Certificate cert = CertificateVerifier.loadCertificate(context, sslCert);
		final SocketFactory factory = SSLCertificateSocketFactory.getInsecure(handshakeTimeoutMs, null);
		
		SSLSocket s = (SSLSocket) factory.createSocket();
		s.connect(new InetSocketAddress(host, port), socketTimeoutMs);
		verifyOrClose(s, cert, verifyPeer, checkExpiry);
		
		return s;
	}
	
	/** Connect to host
	 * @param host Host name or Ip address
	 * @param port TCP port
	 * @param handshakeTimeoutMs Timeout value in millisecond for SSL handshake process
	 * @param socketTimeoutMs Timeout value in millisecond for connecting the socket
	 * @param context Current context for reading from assests
	 * @param sslCert Local SSL certificate file path
	 * @param protocols List of allowed SSL protocols
	 * @param verifyPeer If true, the peer (server) host and certificate is verified before completing connection*/
	public SSLSocket connectWithProtocols(String host, int port, 
											int handshakeTimeoutMs, int socketTimeoutMs, 
											Context context, String sslCert, String[] protocols, boolean verifyPeer, boolean checkExpiry) 
										throws IOException, CertificateException {
		X509Certificate cert = CertificateVerifier.loadCertificate(context, sslCert);
		final SocketFactory factory = SSLCertificateSocketFactory.getInsecure(handshakeTimeoutMs, null);

		SSLSocket s = (SSLSocket) factory.createSocket();
		s.setEnabledProtocols(protocols);
		s.connect(new InetSocketAddress(host, port), socketTimeoutMs);
		verifyOrClose(s, cert, verifyPeer, checkExpiry);
		
		return s;
	}
	
	/** Verifies the peer when asked; a socket that fails the check is closed before the error goes on. */
	private static void verifyOrClose(SSLSocket s, X509Certificate cert, boolean verifyPeer, boolean checkExpiry)
			throws IOException, CertificateException {
		boolean verified = false;
		try {
			if (verifyPeer) CertificateVerifier.verifyPeer(s, cert, checkExpiry);
			verified = true;
		} finally {
			if (!verified) try { s.close(); } catch (IOException ignored) {}
		}
	}
	
	private static SslSocketFactory instance = new SslSocketFactory();
}
