/*
 * Runs one ApiRequest as an HTTP GET and turns the reply into data or notifications keyed by the
 * request's code. For a 200 to 207 status, the body is parsed as XML by a handler chosen from that
 * code. Each handler parses inside its constructor, so publish can dispatch results straight away.
 * Any other status, a connect or read timeout, and every other failure are reported to
 * ListenerRegistry with the same code instead. A fresh HTTP client is built per run and shut down
 * afterwards.
 */
package com.evvevik.network;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.net.response.GroupListResponseHandler;
import com.evvevik.net.response.GroupXmlHandler;
import com.evvevik.net.response.ServerXmlHandler;
import com.evvevik.net.response.SuccessResponseHandler;
import com.evvevik.net.response.TokenResponseHandler;
import com.evvevik.net2.ApiRequest;
import com.evvevik.net2.XmlResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;

public class XmlRequestTask implements Runnable {

	private final String url;
	/**
	 * Serves two purposes: it selects the response handler and it identifies the request in every
	 * ListenerRegistry notification.
	 */
	private final int responseType;
	
    /**
     * Constructor
     * 
     * @param request the request whose URL is fetched and whose code selects the handler
     */
	public XmlRequestTask(ApiRequest request) {
		this.url = request.toString();
		this.responseType = request.getCode();
	}
	
	private HttpClient createClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpProtocolParams.setUserAgent(httpParams, "Android"); 
		HttpConnectionParams.setConnectionTimeout(httpParams,
				((ServiceConfig) AppContext.getInstance().getDescriptor()).connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams,
				((ServiceConfig) AppContext.getInstance().getDescriptor()).readTimeout);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Any code without a case leaves handler null, so the parsed stream yields nothing and nothing
	 * is published.
	 */
	private void parseXML(InputSource inputSource) {
		XmlResponseHandler handler = null;
		
		// generate handler
		switch (this.responseType) {
		
		case 110002:
			handler = new TokenResponseHandler(inputSource);
			break;
		
		case 110102:
			handler = new GroupListResponseHandler(inputSource);
			break;
		
		case 110103:
			handler = new SuccessResponseHandler(inputSource);
			break;
			
		case 110202:
			handler = new GroupXmlHandler(inputSource);
			break;
			
		case 110204:
			handler = new ServerXmlHandler(inputSource);
			break;
		}
		
		if (handler != null) {
			handler.publish();
		}
	}

	@Override
	public void run() {
		HttpClient client = null;
		try {
			client = this.createClient();
			HttpGet get = new HttpGet(this.url);
			HttpResponse response = null;
			
			// Example: a 404 reply skips parsing and reaches notifyRowsChanged with 404, while a
			// 201 reply is parsed.
			response = client.execute(get);
			
			// deal with the answer from the server
			if (response.getStatusLine().getStatusCode() >= 200 && 
					response.getStatusLine().getStatusCode() <= 207) {
				
				// responses of type 110104 have no body to parse
				if (this.responseType != 110104) {
					InputStream stream = response.getEntity().getContent();
					InputSource inputSource = new InputSource(stream);
					parseXML(inputSource);
				}
			} else {
				/**
				 * Notify status code sent from server
				 */
				ListenerRegistry.getInstance().notifyRowsChanged(this.responseType, 
						response.getStatusLine().getStatusCode());
			}
		} catch (ConnectTimeoutException e) {
			// Both timeout types are IOException subclasses, so these catches must stay ahead of
			// the IOException catch. A connect timeout is reported through notifySelected and a
			// read timeout through notifyRemoved.
			ListenerRegistry.getInstance().notifySelected(this.responseType);
		} catch (SocketTimeoutException e) {
			ListenerRegistry.getInstance().notifyRemoved(this.responseType);
		} catch (IOException e) {
			// Other I/O failures are reported with 100001, and any non-I/O exception below with
			// 100002, in place of an HTTP status.
			e.printStackTrace();
            /**
             * Notify exception
             */
            ListenerRegistry.getInstance().notifyRowsChanged(this.responseType, 100001);
		} catch (Exception e) {
			e.printStackTrace();
            /**
             * Notify exception
             */
            ListenerRegistry.getInstance().notifyRowsChanged(this.responseType, 100002);
		} finally {
			// Runs on every path so each run's connections are released.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
