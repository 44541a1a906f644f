/*
 * Fetches a validation URL with an HTTP GET on whatever thread runs it and passes the reply to
 * SessionController. setUrl must be called before run, since the URL is only set there. A reply
 * with status 200 to 207 is read as UTF-8 text, trimmed and classified by handleBody: ticket-like
 * text goes to onText, and anything else is parsed as a numeric code for onCodeChanged. Other
 * statuses and exceptions produce no notification beyond a printed stack trace.
 */
package com.evvevik.network;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.e.registry.SessionController;
import com.evvevik.net.request.ServiceValidateRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class TextRequestTask implements Runnable {
	
	private String url = null;
    
    /**
     * Returns an empty string for a null stream. Otherwise it copies 1024-char chunks, prints any
     * read error, returns whatever was read before the error, and closes the stream in every case.
     */
    private static String readStream(InputStream inputStream) throws IOException {
    	String body = "";
        
        if (inputStream != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            
            try {
                BufferedReader reader = new BufferedReader(
                		new InputStreamReader(inputStream, "UTF-8"), 1024);
                int n;
                
                while ((n = reader.read(buffer)) != -1) {
                	writer.write(buffer, 0, n);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	inputStream.close();
            }
            
            body = writer.toString();
        }
        
        return body;
    }
	
	/**
	 * Builds a new client per call, reading connect and read timeouts from the app descriptor,
	 * which must be a ServiceConfig or the cast fails.
	 */
	private HttpClient createClient() {
		/**
    	 * Http params
    	 */
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpProtocolParams.setUserAgent(httpParams, "Android"); 
		
		/**
    	 * Server timeout params
    	 */
		HttpConnectionParams.setConnectionTimeout(httpParams,
				((ServiceConfig) AppContext.getInstance().getDescriptor()).connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams,
				((ServiceConfig) AppContext.getInstance().getDescriptor()).readTimeout);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Example: "401" lacks the ticket markers, so it reaches onCodeChanged as 401; "error" fails
	 * to parse and is reported as -1.
	 */
	private void handleBody(String body) {
    	/**
    	 * a ticket body is passed on as text, anything else is read as a status code
    	 */
    	if(body.contains("ST") && 
    			(body.contains("MTValidate-Android") || body.contains("DEFAULT_USER"))) {
    		SessionController.getInstance().onText(body);
    	} else {
    		int statusCode = -1;
    		
    		try {
    			statusCode = Integer.valueOf(body);
    		} catch (Exception e) {}
    		
    		/**
    		 * notify
    		 */
    		SessionController.getInstance().onCodeChanged(statusCode);
    	}
	}
	
	/**
	 * Set URL
	 */
	public void setUrl(ServiceValidateRequest request) {
		this.url = request.toString();
	}

	@Override
	public void run() {
		HttpClient client = null;
		try {
			client = this.createClient();
			HttpGet get = new HttpGet(this.url);
			HttpResponse response = null;
            
			response = client.execute(get);
			
            // A 404 or 500 reply is dropped here without its body being read.
            if(response.getStatusLine().getStatusCode() >= 200 && 
            		response.getStatusLine().getStatusCode() <= 207) {
            	String body = readStream(response.getEntity().getContent());
            	
            	// remove surrounding whitespace
            	body = body.trim();
            	// Trimming first lets a reply such as "200\n" parse as 200 rather than fall back
            	// to -1.
            	handleBody(body);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	// Shutting down releases this run's client connections even when execute or reading
        	// failed.
        	if (client != null) {
        		client.getConnectionManager().shutdown();
        	}
        }
	}

}
