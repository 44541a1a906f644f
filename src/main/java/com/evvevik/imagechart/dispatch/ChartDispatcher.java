package com.evvevik.imagechart.dispatch;

import com.evvevik.imagechart.error.MissingParameterException;
import com.evvevik.imagechart.loader.ChartImageTask;
import com.evvevik.imagechart.param2.ParamErrorFactory;
import com.evvevik.imagechart.util.period.ChartPeriodFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChartDispatcher {

	/**
	 * There is one core thread and no upper limit. With the SynchronousQueue, every task either
	 * goes to an idle thread or starts a new one and is never rejected.
	 */
	private final int corePoolSize = 1;
	private final int maximumPoolSize = Integer.MAX_VALUE;
	/**
	 * Extra idle threads end after 10 minutes, passed as 600 seconds.
	 */
	private final long keepAliveMinutes = 10;
	
	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> queue = null;
	private static ChartDispatcher instance = new ChartDispatcher();
	/**
	 * Reused for key names. It is only touched inside the synchronized requestChart.
	 */
	private StringBuffer builder = null;
	
	private ChartDispatcher() {
		this.queue = new SynchronousQueue<Runnable>(true);
		this.executor = new ThreadPoolExecutor(
				corePoolSize, maximumPoolSize, keepAliveMinutes * 60, 
				TimeUnit.SECONDS, queue
		);
		this.builder = new StringBuffer();
		// Creates the formatter singleton before the first request.
		ChartPeriodFormatter.getInstance();
	}
	
	public static ChartDispatcher getInstance() { return instance; }
	
	/**
	 * Dispatch the chart image task to the executor.
	 * @param matId
	 * @param viewId
	 * @param isRHK
	 * @param params
	 */
	private void submit(byte matId, byte viewId, boolean isRHK, HashMap<String, String> params) {
		// Runs asynchronously, so failures inside the task never reach the caller.
		executor.execute(new ChartImageTask(matId, viewId, isRHK, params));
	}
	
	/**
	 *	Request a chart image 
	 * @param matId
	 * 		the ID passed on to the chart task
	 * @param viewId
	 * 		the view ID passed on to the chart task
	 * @param isRHK
	 * 		selects the chart mode and the period format
	 * @param stockId
	 * 		the ID of the stock
	 * @param timeFrame
	 * 		the timeframe indicator
	 * @param unitFrame
	 * 		the duration indicator 
	 * @param ctype
	 * 		the ID of the ChartType that the user wished to be included in the image
	 * @param width
	 * 		the width of the image (in pixels)
	 * @param height
	 * 		the height of the image (in pixels)
	 * @param lang
	 * 		the prefixed ID of the language of the label library
	 * @param tstyle
	 * 		the prefixed ID specifying the title composition of the chart
	 * @param xstyle
	 * 		the prefixed ID specifying the x-axis composition of the chart
	 * @param ystyle
	 * 		the prefixed ID specifying the y-axis composition of the chart
	 * @param df
	 * 		(Date Format) the string that specifies the pattern of the x-axis 
	 * @param vol
	 * 		(Volume) the indicator on whether to show Volume or not
	 * @param cr
	 * 		(Color Scheme) the representation of the data color composition
	 * @param techIND
	 * 		the parameters of the desired Technical Indicators to be included in the image (can be null)
	 * 		indexed by the ID specifying the Technical Indicator
	 * @param techOV
	 * 		the parameters of the desired Technical Overlays to be included in the image (can be null)
	 * 		indexed by the ID specifying the Technical Overlay
	 * @param ststyle
	 * 		the prefixed ID specifying the overall composition of the chart
	 * @param acvalue
	 * 		the value sent as "acvalue" when not negative
	 * @param fontSize
	 * 		the size of the text font (in pixels)
	 * @param market
	 * 		the market of the stock; "SH" appends the ".SH" suffix to the stock ID
	 * @throws a {@link MissingParameterException} if a required parameter has not been specified
	 */
	
	public synchronized void requestChart(
			byte matId, byte viewId, boolean isRHK,
			String stockId, byte timeFrame, byte unitFrame,
			String ctype, int width, int height,
			String lang, String tstyle, String xstyle, String ystyle, String df,
			boolean vol, String cr,
			HashMap<String, ArrayList<String>> techIND, HashMap<String, ArrayList<String>> techOV,
			String ststyle, float acvalue, int fontSize, String market) throws MissingParameterException {
		// A fresh map per request, because the task keeps it.
		HashMap<String, String> params = new HashMap<String, String>();
		//the Stock ID
		if (stockId == null) throw ParamErrorFactory.getInstance().getMissingParameter("sid");
		// E.g. stock "600000" in market "SH" is sent as "600000.SH".
		if ("SH".equals(market)) {
			params.put("sid", stockId + "." + "SH");
		} else {
			params.put("sid", stockId);
		}
		//the Duration and Timeframe
		if (timeFrame <= 1 || unitFrame <= 1) throw ParamErrorFactory.getInstance().getMissingParameter("cperiod");
		params.put("cperiod", ChartPeriodFormatter.getInstance().formatPeriod(isRHK, timeFrame, unitFrame));
		//the indicator type
		if (ctype == null) throw ParamErrorFactory.getInstance().getMissingParameter("ctype");
		params.put("ctype", ctype);
		//the chart mode
		if (isRHK) {
			params.put("cmode", "1");
		} else { 
			params.put("cmode", "2");
		}
		// Non-positive sizes leave the key out.
		if (width > 0) {
			params.put("cwidth", String.valueOf(width));
		}
		if (height > 0) {
			params.put("cheight", String.valueOf(height));
		}
		if (lang != null) params.put("lang", lang);
		if (tstyle != null) params.put("tstyle", tstyle);
		if (xstyle != null) params.put("xstyle", xstyle);
		if (ystyle != null) params.put("ystyle", ystyle);
		if (df != null) params.put("df", df);
		// vol is always sent, as "1" or "0".
		if (vol) {
			params.put("vol", "1");
		} else {
			params.put("vol", "0");
		}
		if (cr != null) params.put("cr", cr);
		//the indicator parameters are numbered from 1
		if (techIND != null && techIND.size() > 0) {
			ArrayList<String> arrInds = null;
			int i_1 = 0;
			int size = 0;
			for (String techID : techIND.keySet()) {
				arrInds = techIND.get(techID);
				if (arrInds != null && (size = arrInds.size()) > 0) {
					params.put("intTech1", techID);
					for (int i = 0; i < size; i++) {
						i_1 = i + 1;
						builder.setLength(0);
						builder.append("it1p");
						builder.append(i_1);
						params.put(builder.toString(), arrInds.get(i));	
					}
				}
			}
		}
		// Overlays are numbered from 1 in HashMap iteration order. E.g. the first gives mChart1,
		// m1p1, m1p2 and the second gives mChart2. An overlay with a null or empty list still
		// takes a number.
		if (techOV != null && techOV.size() > 0) {
			int offset = 0;
			ArrayList<String> arrInds = null;
			int i_1 = 0;
			int size = 0;
			for (String techID : techOV.keySet()) {
				offset++;
				builder.setLength(0);
				builder.append("mChart");
				builder.append(offset);
				params.put(builder.toString(), techID);
				arrInds = techOV.get(techID);
				if (arrInds != null && (size = arrInds.size()) > 0) {
					for (int i = 0; i < size; i++) {
						i_1 = i+1;
						builder.setLength(0);
						builder.append("m");
						builder.append(offset);
						builder.append("p");
						builder.append(i_1);
						params.put(builder.toString(), arrInds.get(i));
					}
				}
			}
		}
		
		if (ststyle != null) {
			params.put("ststyle", ststyle);
		}
		
		// Any negative value leaves acvalue out. Zero is sent as "0.0".
		if (acvalue >= 0.0f) {
			params.put("acvalue", String.valueOf(acvalue));
		}
		
		// Only positive sizes are sent.
		if (fontSize > 0) {
			params.put("fsize", String.valueOf(fontSize));
		}
		
		submit(matId, viewId, isRHK, params);
	}

}
