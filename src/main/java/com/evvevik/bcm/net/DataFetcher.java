/*
 * Performs one HTTP GET for a request on whatever thread runs it, then hands the response body to
 * a parser chosen by the request's message id. run picks the client first: id 10000005 gets a
 * TLS-configured client and stream parsing, and other ids get a plain client and InputSource
 * parsing. A status from 200 to 207 is parsed; any other status or thrown exception goes to
 * handleFailure, which gives ids 10000001 to 10000003 an empty parser. Each run builds its own
 * client and shuts its connection manager down afterwards.
 */
package com.evvevik.bcm.net;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.parser.AppConfigParser;
import com.evvevik.bcm.parser.LocalizedItemParser;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.parser.VersionDetailsParser;
import com.evvevik.bcm.protocol.BaseRequest;
import com.evvevik.bcm.protocol.XmlResponseHandler;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;

public class DataFetcher implements Runnable {

	// Socket factory backed by a TLS context using the platform's default trust managers.
	private static class TrustAllSocketFactory extends SSLSocketFactory {
		private SSLContext sslContext = SSLContext.getInstance("TLS");
		
		public TrustAllSocketFactory(KeyStore keystore, String certFilename)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			
			super(keystore);
			
			// Null arguments select the default key managers, trust managers and random source;
			// the context cannot create sockets until this init runs.
			this.sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			return this.sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// The hostname check runs after the layered socket is built; a mismatch throws out of
			// createSocket, and the socket is not returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
	}

	private String url = null;
	/**
	 * Holds -1 until the constructor copies the request's message id, which selects the client,
	 * the parser and the failure handling.
	 */
	private int type = -1;
	private ThreadSafeClientConnManager connectionManager = null;

	public DataFetcher(BaseRequest request) {
		this.url = request.toString();
		this.type = request.getMessageId();
	}

	/**
	 * Builds an HTTP/1.1 UTF-8 client with config timeouts and https on port 443 through
	 * TrustAllSocketFactory. Any exception during setup drops to a default client that sets only a
	 * BEST_MATCH cookie policy, without the configured timeouts or custom socket factory.
	 */
	private HttpClient createSslClient() {
		DefaultHttpClient client = null;

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null initializes an empty keystore, which KeyStore requires before any
			// use.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TrustAllSocketFactory(trustStore, "Example Enterprise CA 1");

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// The same config value bounds both connecting and waiting for data, in milliseconds.
			HttpConnectionParams.setConnectionTimeout(params, ((AppConfig) ConfigHolder.getInstance().getConfig()).HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, ((AppConfig) ConfigHolder.getInstance().getConfig()).HTTP_TIMEOUT);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));

			HttpProtocolParams.setUserAgent(params, "Android");
			this.connectionManager = new ThreadSafeClientConnManager(params, schReg);

			client = new DefaultHttpClient(connectionManager, params);
			// Disables the Expect: 100-continue handshake on this client's own params.
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);

		} catch (Exception e) {
			client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
		}

		return client;
	}

	private void handleResult(XmlResponseHandler parser) {
		parser.parse();
	}

	/**
	 * Only id 10000005 has a stream parser; for any other id the stream is not read and no parser
	 * runs.
	 */
	private void parseStream(InputStream is) {
		XmlResponseHandler parser = null;

		switch (this.type) {

		case 10000005:
			parser = new LocalizedItemParser(is);
			break;
		}

		if (parser != null) {
			handleResult(parser);
		}
	}

	/**
	 * Ids 10000001 to 10000003 each get their own parser; other ids leave the body unread.
	 */
	private void parseSource(InputSource src) {
		XmlResponseHandler parser = null;

		switch (this.type) {
		case 10000001:

			parser = new AppConfigParser(src);
			break;
		case 10000002:
			parser = new VersionDetailsParser(src);
			break;
		case 10000003:
			parser = new ServerStatusParser(src);
			break;
		}

		if (parser != null) {
			handleResult(parser);
		}

	}

	/**
	 * Unlike the SSL client, identifies itself as MH_Android and uses the default scheme registry
	 * and connection manager.
	 */
	private HttpClient createPlainClient() throws LibraryNotLoadedException {
		DefaultHttpClient client = null;

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		HttpProtocolParams.setUserAgent(params, "MH_Android");
		HttpConnectionParams.setConnectionTimeout(params, ((AppConfig) ConfigHolder.getInstance().getConfig()).HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, ((AppConfig) ConfigHolder.getInstance().getConfig()).HTTP_TIMEOUT);

		client = new DefaultHttpClient(params);

		return client;
	}

	// Hands the parser an empty result so listeners still get notified.
	private void handleFailure() {
		XmlResponseHandler parser = null;

		// Id 10000005 has no case here, so a failed localized-item fetch leads to no parse call.
		switch (this.type) {
		case 10000001:
			parser = new AppConfigParser();
			break;
		case 10000002:
			parser = new VersionDetailsParser();
			break;
		case 10000003:
			parser = new ServerStatusParser();
			break;
		}

		if (parser != null) {
			handleResult(parser);
		}
	}

	@Override
	public void run() {

		HttpClient httpClient = null;
		try {

			// Type 10000005 goes over the SSL client and is parsed from the raw stream.
			if (this.type == 10000005) {
				httpClient = createSslClient();
			} else {
				httpClient = createPlainClient();
			}

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);
			// Status 200 to 207 inclusive counts as success; for example, 204 is parsed and 208
			// goes to handleFailure.
			if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 207) {
				if (this.type != 10000005) {
					parseSource(new InputSource(response.getEntity().getContent()));
				} else {
					parseStream(response.getEntity().getContent());
				}
			} else {
				handleFailure();
			}

		} catch (Exception e) {
			// Any exception from setup, request or parsing delivers the empty result before the
			// stack trace is printed.
			handleFailure();
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Shutting down releases every connection this run opened, since the client is not
				// reused.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
