package com.evvevik.security;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/** Helper methods for certificate related checking */
public class CertificateVerifier {
	private static String extractCommonName(String principal) {
		final String CN = "CN=";
		int start = principal.indexOf(CN);
		
		if (start != -1) {
			start += CN.length();
			String s = principal.substring(start);
			char[] ca = s.toCharArray();
			
			int i = 0;
			for (; i < ca.length; i++)
				if (ca[i] == ',' && i > 0 && ca[i - 1] != '\\') break;
			
			return s.substring(0, i);
		} else {
			return null;
		}
	}

	/** Load certificate file
	 * @param context Current context
	 * @param certPath Certificate file path in assets
	 */
	public static X509Certificate loadCertificate(Context context, String certPath) 
										throws IOException, CertificateException {
		final AssetManager assets = context.getResources().getAssets();
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        final InputStream in = assets.open(certPath);
        try {
            return (X509Certificate) cf.generateCertificate(in);
        } finally {
            in.close();
        }
	}
	
	private static void checkValidity(X509Certificate cert) 
						throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}
	
	/** Verify the peer (server) host name with SSL certificate
	 * @param s SSL Socket to be verified 
	 * @param cert SSL Certificate
	 * @param checkExpiry Set true if the certificate expiry should be checked
	 */
	public static void verifyPeer(SSLSocket s, X509Certificate cert, boolean checkExpiry) 
								throws IOException, CertificateExpiredException, CertificateNotYetValidException {
		/*
		 * (1) verify the hostname in the certificate
		 */
		s.setUseClientMode(true);
		s.startHandshake();

		// (1) verify the hostname
		final SSLSession session = s.getSession();
		if (session == null)
			throw new SSLException("Cannot verify SSL socket without session");

		// Verify host name
		String host = session.getPeerHost();
		try {
			InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			UnknownHostException uhe = new UnknownHostException(
					"Could not resolve SSL sessions");
			throw uhe;
		}

		final X509Certificate[] serverCerts = (X509Certificate[]) session
				.getPeerCertificates();
		if ((serverCerts == null) || (serverCerts.length == 0))
			throw new SSLPeerUnverifiedException("No server certificates found!");

		String _commonName = extractCommonName(serverCerts[0]
				.getSubjectDN().getName());
		String _hostName = host;

		if (!_hostName.equalsIgnoreCase(_commonName)) {
			throw new SSLPeerUnverifiedException("Invalid Hostname");
		}

		// The server chain must link from its leaf to the local certificate or to a certificate it signed
		if (cert != null) {
			boolean trusted = false;
			for (int i = 0; i < serverCerts.length; i++) {
				X509Certificate serverCert = serverCerts[i];
				if (serverCert.equals(cert)) { trusted = true; break; }
				try {
					serverCert.verify(cert.getPublicKey());
					trusted = true;
					break;
				} catch (GeneralSecurityException e) {
					// not signed by the local certificate
				}
				if (i + 1 == serverCerts.length) break;
				try {
					serverCert.verify(serverCerts[i + 1].getPublicKey());
				} catch (GeneralSecurityException e) {
					break;
				}
			}
			if (!trusted)
				throw new SSLPeerUnverifiedException("Server certificate not trusted");
		}

		// (2) check validity
		serverCerts[0].getNotBefore();
		if (checkExpiry) { checkValidity(serverCerts[0]); }
	}
}
