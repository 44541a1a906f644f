package com.evvevik.net.post;

import android.util.Log;

import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;
import com.evvevik.dispatch2.TickDispatcher;
import com.evvevik.messages.XmlRequest;
import com.evvevik.messages.XmlResponseParser;
import com.evvevik.xml.BasketResponseParser;
import com.evvevik.xml.GroupHandler;
import com.evvevik.xml.GroupListHandler;
import com.evvevik.xml.ItemListHandler;
import com.evvevik.xml.SimpleResponseParser;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;

/** Encapsulated HTTP Post Task.
 *  
 *  It posts the message to the specified url,
 *  creates the parser for the message type accordingly
 *  and hands the response to it. Failures are reported 
 *  to the <code>TickDispatcher</code>.
 * 
 */
public class PostTask implements Runnable {
	
	/** The variables which will facilitate the making of HTTP 
	 *  post.
	 */
	private String url = null, body = null;
	
	/** The message type of the request.
	 */
	private int msgType = -1;

	/**
	 * Captures the endpoint, type and body once, so changes to the message after construction do
	 * not affect this post.
	 */
	public PostTask(XmlRequest message) {
		this.url = message.getName();
		this.msgType = message.getCode();
		this.body = message.toString();
	}
	
	/** Prepare the HttpClient before making request
	 * 
	 * @return The <code>DefaultHttpClient</code> object.
	 */
	private HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUserAgent(params, "MH_Android");
        // The connect timeout comes from watchlistTimeoutMs and the read timeout from
        // updateTimeoutMs. Both are read on each call, and the descriptor must be a
        // WatchlistConfig or the cast throws.
        HttpConnectionParams.setConnectionTimeout(params, ((WatchlistConfig)WatchlistSession.getInstance().getDescriptor()).watchlistTimeoutMs);
	    HttpConnectionParams.setSoTimeout(params, ((WatchlistConfig)WatchlistSession.getInstance().getDescriptor()).updateTimeoutMs);
		return new DefaultHttpClient(params);
	}
	
	/** Process the HTTP Post
	 * 
	 * @param parser The parser created for the response.
	 */
	private void processTask(XmlResponseParser parser) {
		parser.reset();
	}
	
	/** Dispatch the response <code>InputSource</code> to the parser 
	 *  matching the message type.
	 * 
	 * @param source The <code>InputSource</code> that is parsed from HTTP response.
	 */
	private void dispatchResponse(InputSource source) {
		
		XmlResponseParser parser = null;
		
		// The message type picks the parser. Unknown types are only logged: nothing is parsed and
		// no failure is dispatched.
		switch (this.msgType) {
		
			case 110002:
				parser = new GroupHandler(source);
				break;
				
			// add (BasketRequest): the new watchlist, which WatchlistManager and WatchlistActivity
			// take as the basket before the names are asked for again
			case 110003:
				parser = new BasketResponseParser(source);
				break;
				
			// delete: only the result; the screens ask for the names again
			case 110004:
				parser = new SimpleResponseParser(source);
				break;
				
			// edit (SubmitRequest): the updated watchlist, which replaces the open one
			case 110005:
				parser = new GroupListHandler(source);
				break;
				
			case 110010:
				parser = new ItemListHandler(source);
				break;
				
			default:
				Log.w("SNAPSHOT QUOTE WARNING", "UNKNOWN MSG ID: " + this.msgType);
				break;
				
		}
		
		if (parser != null) {
			processTask(parser);
		}
		
	}
	
	@Override
	public void run() {
		HttpClient client = null;
		try {	
			client = createHttpClient();
			HttpPost request = new HttpPost(url);
			StringEntity entity = new StringEntity(this.body, "UTF-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			// Only statuses 200 to 207 reach a parser. Any other status is reported like an I/O
			// failure.
			if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 207) {
				InputSource source = new InputSource(response.getEntity().getContent());
				dispatchResponse(source);
			} else {
				TickDispatcher.getInstance().dispatchRange(this.msgType, 100001);
			}
		} catch (ConnectTimeoutException e) {
			// Both timeout exceptions are subclasses of IOException, so their catches must stay
			// above it. A connect timeout goes to dispatchPage and a read timeout to
			// dispatchSelected.
			e.printStackTrace();
			TickDispatcher.getInstance().dispatchPage(this.msgType);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			TickDispatcher.getInstance().dispatchSelected(this.msgType);
		} catch (IOException e) {
			// Other I/O failures and all remaining exceptions are reported with separate codes,
			// 100001 and 100002.
			e.printStackTrace();
			
			TickDispatcher.getInstance().dispatchRange(this.msgType, 100001);
		} catch (Exception e) {
			e.printStackTrace();
			
			TickDispatcher.getInstance().dispatchRange(this.msgType, 100002);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

}
