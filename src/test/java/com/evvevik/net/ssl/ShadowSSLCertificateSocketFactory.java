package com.evvevik.net.ssl;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Host part for SslSocketFactory under Robolectric: the platform's SSLCertificateSocketFactory
 * asks for the device's "AndroidOpenSSL" provider and casts its sockets to the device's bundled
 * Conscrypt class, neither of which the JVM has. Here createSocket() makes the socket with the
 * Conscrypt provider Robolectric installs, with the factory's own key and trust managers (for
 * getInsecure the platform's accept-all one: the app checks the peer itself with
 * CertificateVerifier); the device-only NPN/ALPN, handshake timeout and channel id settings are
 * left out.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

	@RealObject
	private SSLCertificateSocketFactory realFactory;

	@Implementation
	protected Socket createSocket() throws IOException {
		FactoryReflector factory = reflector(FactoryReflector.class, realFactory);
		try {
			SSLContext context = SSLContext.getInstance("TLS", "Conscrypt");
			context.init(factory.getKeyManagers(),
					factory.getSecure() ? factory.getTrustManagers() : reflector(FactoryReflector.class).getInsecureTrustManager(), null);
			return context.getSocketFactory().createSocket();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	@ForType(SSLCertificateSocketFactory.class)
	interface FactoryReflector {
		@Accessor("mKeyManagers")
		KeyManager[] getKeyManagers();

		@Accessor("mTrustManagers")
		TrustManager[] getTrustManagers();

		@Accessor("mSecure")
		boolean getSecure();

		@Static
		@Accessor("INSECURE_TRUST_MANAGER")
		TrustManager[] getInsecureTrustManager();
	}
}
