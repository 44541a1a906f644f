package com.evvevik.bcm.stocktrading;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but org.apache.http comes from the app's own httpclient 4.5.14 (listed
 * before android-all on the class path), not from the partial legacy copy inside android-all,
 * whose SSLSocketFactory the app's HTTP code cannot use.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// The JVM's TLS builds its signature schemes once, from the providers of that moment. The
			// app puts SpongyCastle first (Main), whose EC parameters the JVM's TLS cannot read, so
			// let it build them before the app starts (a phone's TLS is its own Conscrypt).
			SSLContext.getDefault().createSSLEngine();
		} catch (NoSuchAlgorithmException e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
	}
}
