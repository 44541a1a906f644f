/*
 * Fetches one request's URL over HTTP or HTTPS and feeds the UTF-8 body to a parser chosen by the
 * request's numeric type. The constructor copies the URL, type, an optional market string and an
 * optional flag byte from the request, so run works only from that snapshot. After parsing, the
 * parser is either given the flag byte or told to fetch, never both. Failures are not thrown out
 * of run; they are reported to ListenerRegistry, keyed by the request type.
 */
package com.evvevik.net;

import com.evvevik.events.ListenerRegistry;
import com.evvevik.request.RequestBase;
import com.evvevik.request.XmlResponseHandler;
import com.evvevik.request.api.MarketQuoteRequest;
import com.evvevik.request.api.StockQuoteRequest;
import com.evvevik.client.request.event.AccountEvent;
import com.evvevik.client.request.event.AlertEvent;
import com.evvevik.client.request.event.ChartEvent;
import com.evvevik.client.request.event.ChartParser;
import com.evvevik.client.request.event.ConnectionEvent;
import com.evvevik.client.request.event.DepthEvent;
import com.evvevik.client.request.event.DepthParser;
import com.evvevik.client.request.event.ForexEvent;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.client.request.event.IndexEvent;
import com.evvevik.client.request.event.LoginResult;
import com.evvevik.client.request.event.MarketEvent;
import com.evvevik.client.request.event.MetalEvent;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.client.request.event.RankingEvent;
import com.evvevik.client.request.event.SearchEvent;
import com.evvevik.client.request.event.SectorEvent;
import com.evvevik.client.request.event.TradeEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.xml.sax.InputSource;

public class DataFetcher implements Runnable {

	private String url = null;
	private int requestType = -1;
	private String param = null;
	private final Byte token;
	
	public DataFetcher(RequestBase request) {
		
		url = request.toString();
		requestType = request.getType();
		
		// Only these two types carry a market. The casts assume type 100011 comes from a
		// StockQuoteRequest and 100002 from a MarketQuoteRequest; any other pairing throws
		// ClassCastException out of the constructor.
		if (requestType == 100011) {
			param = ((StockQuoteRequest)request).getMarket();
		} else if (requestType == 100002) {
			param = ((MarketQuoteRequest)request).getMarket();
		}
		
		// token is final, so both branches must assign it; a null flag makes sendTo call fetch
		// instead of setFlags.
		if (request.getFlags() != null) {
			token = request.getFlags();
			
		} else {
			token = null;
		}
		
	}
	
	private void sendTo(XmlResponseHandler handler) {
		if (token != null) {
			handler.setFlags(token);
			
		} else {
			handler.fetch();
		}
	}
	
	private void parseResponse(InputSource reader) {
		
		XmlResponseHandler handler = null;
		
		// pick the parser that matches the request type; unknown types are ignored
		switch (requestType) {		
		case 100003:
			handler = new ConnectionEvent(reader);
			break;
		case 100008:
			handler = new LoginResult(reader, "HK");
			break;
		case 100022:
			handler = new LoginResult(reader, "SH");
			break;
		case 100023:
			handler = new LoginResult(reader, "SZ");
			break;
		case 100026:
			handler = new LoginResult(reader, "US");
			break;
		// For 100011 the market, when present, goes to NewsEvent. The five types after it share
		// GenericParser, which also receives the type code.
		case 100011:
			if (param != null) {
				handler = new NewsEvent(reader, param);
				
			} else {
				handler = new NewsEvent(reader);
			}
			break;
		case 100004:
			handler = new ForexEvent(reader);
			break;
		case 100005:
			handler = new MetalEvent(reader);
			break;
		case 100006:
			handler = new SearchEvent(reader);
			break;
		case 100002:
		case 100016:
		case 100020:
		case 100024:
		case 100025:
			if (param != null) {
				handler = new GenericParser(reader, requestType, param);
				
			} else {
				handler = new GenericParser(reader, requestType);
			}
			break;
		// sector names (SectorPage, a market listener) and local index names (index list and
		// symbol registry, stock listeners)
		case 100007:
			handler = new MarketEvent(reader);
			break;
		case 100009:
			handler = new ChartParser(reader);
			break;
		case 100010:
			handler = new IndexEvent(reader);
			break;
		case 100012:
			handler = new ChartParser(reader);
			break;
		case 100013:
			handler = new ChartEvent(reader);
			break;
		case 100014:
			handler = new SectorEvent(reader);
			break;
		case 100015:
			handler = new AccountEvent(reader);
			break;
		case 100017:
			handler = new AlertEvent(reader);
			break;			
		case 100018:
			handler = new TradeEvent(reader);
			break;
		case 100019:
			handler = new DepthParser(reader);
			break;
		case 100021:
			handler = new DepthEvent(reader);
			break;
		}
		
		// A type with no case leaves handler null, and the response is closed without being read.
		if (handler != null) {
			sendTo(handler);
		}
		
	}
							
	@Override
	public void run() {		
		// Catch order matters: both timeout exceptions are IOException subclasses, so their
		// catches must stay above the IOException one. A malformed URL or any other I/O error is
		// reported as progress code 100001.
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection connection = null;
			if ("https".equals(requestUrl.getProtocol())) {
				connection = (HttpsURLConnection)requestUrl.openConnection();
				
			} else if ("http".equals(requestUrl.getProtocol())) {
				connection = (HttpURLConnection)requestUrl.openConnection();
			}
			
			// Any protocol other than http or https leaves connection null. The bare Exception
			// lands in the last catch and is reported as progress code 100002.
			if (connection == null)
				throw new Exception();
			
			connection.connect();
			
			// Responses outside 2xx are neither parsed nor reported to listeners.
			if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
				InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
				// The finally closes the reader and disconnects even when a parser throws, and
				// that exception still reaches the catches below.
				try {
					parseResponse(new InputSource(reader));
				} finally {
					reader.close();
					connection.disconnect();
				}
			}
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyStatus(requestType);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyUpdate(requestType);
		} catch (IOException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyProgress(requestType, 100001);
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyProgress(requestType, 100002);
		}
	}
	
}
