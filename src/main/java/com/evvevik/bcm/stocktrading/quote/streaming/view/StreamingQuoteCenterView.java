/*
 * Builds and updates the center panel of the streaming quote screen: it inflates a layout chosen
 * by screen height, then wires the bid and ask price areas, five-row and ten-row bid/ask queue
 * tables, a four-row transaction log, and two tabbed pairs of quote and price-range panels.
 * Streaming callbacks write into those views and flash a background when a shown value changes.
 * onDetailUpdate sets derivativesSelected, and the later trade and book callbacks use that flag to
 * pick the derivative or stock panels, so detail data should arrive first. Taps toggle the lite
 * and full queues, and taps on the bid or ask area open the trade screen with a copied price.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.bcm.stocktrading.quote.common.manager.IndexNames;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivity;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.MessageHeader;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.marketdata.model.TimedValue;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/* Center panel of the streaming quote screen: bid/ask prices and queues,
 * transaction log, quote tables and price range tables.
 */

public class StreamingQuoteCenterView implements View.OnClickListener
{
	/**
	 * Kept for resources, colors and strings, and for starting and finishing activities from
	 * onClick. The transaction log tap also casts it to StreamingQuoteActivity.
	 */
	private Activity activity = null;
	private View centerView = null;
	
	// Quote Table
	private TabHost quoteTabHost = null;
	
	// Data Section - Find view resources in the initializing method
	private TradeStatsPanel derivativesQuoteTable = null;
	private TradingStatsPanel stockQuoteTable = null;
	
	private HighLowPanel stockPriceRangeTable = null;
	private UnderlyingPanel derivativePriceRangeTable = null;
	
	private ImageView chartView = null;
	private ImageView suspendView = null;
	private TextView bidPriceView = null;
	private TextView askPriceView = null;
	private RelativeLayout bidLayout = null;
	private RelativeLayout askLayout = null;
	
	private TextView freeTextView = null;
	private BidAskRatioView bidAskRatioView = null;
	
	// Find view resources in the initializing method
	private ArrayList<BidAskQueueRow> bidLiteRows = null; 
	private ArrayList<BidAskQueueRow> bidFullRows = null; 
	private ArrayList<BidAskQueueRow> askLiteRows = null;
	private ArrayList<BidAskQueueRow> askFullRows = null;
	private ArrayList<TranLogRow> tranLogRows = null;
	
	// Resources reserved for image manipulation
	private BitmapDrawable chartDrawable = null;
	
	// Detail Table
	private TabHost detailTabHost = null;
	private LinearLayout liteBidAskTable = null;
	private LinearLayout fullBidAskTable = null;
	/**
	 * True while the five-row queue tab is shown. onClick toggles it together with the detail tab,
	 * and bindQueueEntry compares it against each row's stored flag to decide whether the row may
	 * flash.
	 */
	private boolean liteQueueSelected = true;
	private LinearLayout tranLogTable = null;
	
	// Price Range Table
	private TabHost priceRangeTabHost = null;
	
	// Configuration parameters
	private int priceDecimals = 0;
	/**
	 * Set only by onDetailUpdate. It routes onTradeUpdate, onLastTradeUpdate and onBookUpdate to
	 * the derivative panels when true and to the stock panels when false, which is the default.
	 */
	private boolean derivativesSelected = false;
	/**
	 * Copied from the detail record's position and sent as the order number when a bid or ask tap
	 * opens the trade screen.
	 */
	private int instrumentCode = 0;
	
	/**
	 * Holds the last bid-side QuoteMessage from onQuoteUpdate. derivativesQuote holds the last
	 * ask-side one. The bid and ask taps read these for the price to copy.
	 */
	private QuoteMessage stockQuote = null;
	private QuoteMessage derivativesQuote = null;
	/**
	 * The last trade from onLastTradeUpdate. Its low value is the fallback price when the matching
	 * quote has no positive price.
	 */
	private TradePacket latestTrade = null;
	
	/****************************************************************
	 *   Class function definitions
	 ****************************************************************/
	
	// This is a constructor function
	public StreamingQuoteCenterView(Activity inActivity)
	{
		// Save Activity for later use
		activity = inActivity;

		// Load the layout from xml file
		if (inActivity.getResources().getDisplayMetrics().heightPixels <= 853)
			centerView = inActivity.getLayoutInflater().inflate(R.layout.layout_streaming_quote_center_800, null);
		else
			centerView = inActivity.getLayoutInflater().inflate(R.layout.layout_streaming_quote_center, null); 
		
		// Initialize resources
		bidPriceView = (TextView) centerView.findViewById(R.id.tv_bid);
		askPriceView = (TextView) centerView.findViewById(R.id.tv_ask);

		// Both price areas listen for taps so onClick can open the trade screen with a buy or sell
		// preset.
		bidLayout = (RelativeLayout) centerView.findViewById(R.id.layout_bid);
		bidLayout.setOnClickListener(this);
		askLayout = (RelativeLayout) centerView.findViewById(R.id.layout_ask);
		askLayout.setOnClickListener(this);
		
		// Size the bid/ask ratio view relative to the screen
		int bidAskWidth = inActivity.getResources().getDisplayMetrics().widthPixels * 460 / 720;
		// Scales a 460 by 54 design size to the actual screen. Multiplying before dividing keeps
		// the integer result from collapsing: a 1080 by 1920 screen gives 1080*460/720 = 690 and
		// 1920*54/1235 = 83.
		int bidAskHeight = inActivity.getResources().getDisplayMetrics().heightPixels * 54 / 1235;

		bidAskRatioView = (BidAskRatioView) centerView.findViewById(R.id.v_bid_ask_ratio);
		bidAskRatioView.setSize(bidAskWidth, bidAskHeight);
		
		freeTextView = (TextView) centerView.findViewById(R.id.tv_freetext);
		chartView = (ImageView) centerView.findViewById(R.id.iv_chart);
		suspendView = (ImageView) centerView.findViewById(R.id.iv_suspend);
		// Starts hidden. Only onLastTradeUpdate shows it again.
		suspendView.setVisibility(View.INVISIBLE);
		
		//Initialize stock quote table
		quoteTabHost = (TabHost) centerView.findViewById(R.id.th_quote_table);

		quoteTabHost.setup();
		
		quoteTabHost.addTab(quoteTabHost.newTabSpec("STOCK")
				.setContent(R.id.layout_stock_quote_table)
				.setIndicator("STOCK")); 
        
		quoteTabHost.addTab(quoteTabHost.newTabSpec("DERIVATIVES")
        		.setContent(R.id.layout_derivatives_quote_table)
        		.setIndicator("DERIVATIVES"));
        
		// Each panel wraps the layout that serves as one tab's content, so it draws in whichever
		// quote tab is current.
		stockQuoteTable = new TradingStatsPanel(activity, 
				(LinearLayout) quoteTabHost.findViewById(R.id.layout_stock_quote_table));
		derivativesQuoteTable = new TradeStatsPanel(activity,
				(LinearLayout) quoteTabHost.findViewById(R.id.layout_derivatives_quote_table));
		
		// Read once from resources and used for every price formatted in this class, including the
		// queue volume formatting in bindQueueEntry.
		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);

		// Initialize detail table
		detailTabHost = (TabHost) centerView.findViewById(R.id.th_detail_table);
		detailTabHost.setup();
		
		detailTabHost.addTab(detailTabHost.newTabSpec("LITE_BID_ASK_QUEUE")
				.setContent(R.id.layout_streaming_detail_table)
				.setIndicator("LITE_BID_ASK_QUEUE"));

		liteBidAskTable = (LinearLayout) centerView.findViewById(R.id.layout_streaming_lite_bidask_table);
		// The whole table is clickable. A tap switches to the ten-row queue, see onClick.
		liteBidAskTable.setOnClickListener(this);
		
		detailTabHost.addTab(detailTabHost.newTabSpec("FULL_BID_ASK_QUEUE")
				.setContent(R.id.layout_streaming_full_bidask_table)
				.setIndicator("FULL_BID_ASK_QUEUE"));	

		fullBidAskTable = (LinearLayout) centerView.findViewById(R.id.layout_streaming_full_bidask_table);
		fullBidAskTable.setOnClickListener(this);
	
		// Starting on the lite tab matches the initial liteQueueSelected value of true.
		detailTabHost.setCurrentTabByTag("LITE_BID_ASK_QUEUE");

		// Initialize price range table
		priceRangeTabHost = (TabHost) centerView.findViewById(R.id.th_price_range_table);
		priceRangeTabHost.setup();
		
		priceRangeTabHost.addTab(detailTabHost.newTabSpec("STOCK")
                          .setContent(R.id.layout_streaming_stock_price_range_table)
                          .setIndicator("STOCK"));

		priceRangeTabHost.addTab(detailTabHost.newTabSpec("DERIVATIVES")
				.setContent(R.id.layout_streaming_derivative_price_range_table)
				.setIndicator("DERIVATIVES"));
		
		stockPriceRangeTable = new HighLowPanel(activity,
				(LinearLayout) detailTabHost.findViewById(R.id.layout_streaming_stock_price_range_table));
		derivativePriceRangeTable = new UnderlyingPanel(activity,
				(LinearLayout) detailTabHost.findViewById(R.id.layout_streaming_derivative_price_range_table));
		
		// Initialize bid/ask queue rows
		bidLiteRows = new ArrayList<BidAskQueueRow>();
		bidFullRows = new ArrayList<BidAskQueueRow>();
		askLiteRows = new ArrayList<BidAskQueueRow>();
		askFullRows = new ArrayList<BidAskQueueRow>();

		// Index i of each list maps to layout row i+1, so onQuoteUpdate can bind queue entry i to
		// row i. The constructor's second argument picks the bid or ask color, and the third is
		// the lite flag.
		bidLiteRows.add(new BidAskQueueRow(
				(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row1).findViewById(R.id.layout_bid), true, true)); 
		bidLiteRows.add(new BidAskQueueRow(
				(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row2).findViewById(R.id.layout_bid), true, true)); 
		bidLiteRows.add(new BidAskQueueRow(
				(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row3).findViewById(R.id.layout_bid), true, true)); 
		bidLiteRows.add(new BidAskQueueRow(
				(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row4).findViewById(R.id.layout_bid), true, true)); 
		bidLiteRows.add(new BidAskQueueRow(
				(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row5).findViewById(R.id.layout_bid), true, true)); 
		
	    askLiteRows.add(new BidAskQueueRow(
	    		(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row1).findViewById(R.id.layout_ask), false, true));
	    askLiteRows.add(new BidAskQueueRow(
	    		(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row2).findViewById(R.id.layout_ask), false, true));
	    askLiteRows.add(new BidAskQueueRow(
	    		(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row3).findViewById(R.id.layout_ask), false, true));
	    askLiteRows.add(new BidAskQueueRow(
	    		(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row4).findViewById(R.id.layout_ask), false, true));
	    askLiteRows.add(new BidAskQueueRow(
	    		(LinearLayout) liteBidAskTable.findViewById(R.id.layout_bidask_row5).findViewById(R.id.layout_ask), false, true));

		// The full tables repeat the same row ids, but the lookup runs inside fullBidAskTable, so
		// these rows are separate from the lite rows.
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row1).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row2).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row3).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row4).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(							
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row5).findViewById(R.id.layout_bid), true, false));
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row6).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row7).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row8).findViewById(R.id.layout_bid), true, false)); 
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row9).findViewById(R.id.layout_bid), true, false));
		bidFullRows.add(new BidAskQueueRow(
				(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row10).findViewById(R.id.layout_bid), true, false));
		
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row1).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row2).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row3).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row4).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row5).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row6).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row7).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row8).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row9).findViewById(R.id.layout_ask), false, false));
	    askFullRows.add(new BidAskQueueRow(
	    		(LinearLayout) fullBidAskTable.findViewById(R.id.layout_bidask_row10).findViewById(R.id.layout_ask), false, false));

		tranLogTable = (LinearLayout) centerView.findViewById(R.id.layout_streaming_tranlog_table);
		// A tap on the log hands off to the hosting activity, see onClick.
		tranLogTable.setOnClickListener(this);
		
		// Initialize transaction log rows
		tranLogRows = new ArrayList<TranLogRow>();
		
		// Four rows are built. setTranLog and clearViews both loop over exactly four indices.
		tranLogRows.add(new TranLogRow(
				(LinearLayout) centerView
				.findViewById(R.id.layout_streaming_detail_table)
				.findViewById(R.id.layout_tranlog_row1)));
		tranLogRows.add(new TranLogRow(
				(LinearLayout) centerView
				.findViewById(R.id.layout_streaming_detail_table)
				.findViewById(R.id.layout_tranlog_row2)));
		tranLogRows.add(new TranLogRow(
				(LinearLayout) centerView
				.findViewById(R.id.layout_streaming_detail_table)
				.findViewById(R.id.layout_tranlog_row3)));
		tranLogRows.add(new TranLogRow(
				(LinearLayout) centerView
				.findViewById(R.id.layout_streaming_detail_table)
				.findViewById(R.id.layout_tranlog_row4)));
	}

	/**
	 * Only flashes the view and never sets text itself. Callers run it before setText, so the
	 * check compares the new string against the text still shown.
	 */
	private void updatePriceText(TextView priceView, String price)
	{
		if (TextChecks.isEmpty(priceView))
			return;
		
		// An unchanged price causes no flash. Only a real change flashes the background.
		if (priceView.getText().toString().equals(price))
			return;

		ViewFlasher.flashBackground(priceView);
	}
	
	public ImageView getChartView()
	{
		return chartView;
	}
	
	// Sets the given bitmap as the chart background
	public void setChartBitmap(Bitmap inBitmap)
	{		
		// Each of these checks guards the recycle below, so a first call with no drawable yet, or
		// a bitmap that is already recycled, skips straight to installing the new one.
		if (chartDrawable != null)
		{
			if (chartDrawable.getBitmap() != null)
			{
				// Memory of the Bitmap is released manually to avoid having
				// to wait for the garbage collector
				if (!chartDrawable.getBitmap().isRecycled())
				{
					// The background is detached before the recycle, so the view never holds a
					// bitmap that has already been recycled.
					chartView.setBackgroundDrawable(null);
					chartDrawable.getBitmap().recycle();
				}
			}
		}
		
		// The new drawable is kept in chartDrawable, so the next call can recycle its bitmap.
		chartDrawable = new BitmapDrawable(activity.getResources(), inBitmap);
		chartView.setBackgroundDrawable(chartDrawable);
	}
	
	/**
	 * One message updates one side. isBid selects the bid or ask price, the matching lite and full
	 * queue rows, and which stored quote is replaced.
	 */
	public void onQuoteUpdate(QuoteMessage qMsg)
	{
		// Update depth data for bid/ask ratio view
		bidAskRatioView.setDepth(true, qMsg);
		
		// A null entry list counts as depth 0, so every queue row on that side is cleared.
		int depth = 0;
		
		if (qMsg.getQueueEntries() == null)
			depth = 0;
		else
			depth = qMsg.getQueueEntries().size();
		
		if (qMsg.isBid())
		{
			// The formatted string is built even for a non-positive price, because updatePriceText
			// compares it before the text is cleared below.
			String bidPrice = NumberFormatter.formatFloatDigits(qMsg.getPrice(), priceDecimals, true);
			
			updatePriceText(bidPriceView, bidPrice);
			
			// A zero or negative price shows as blank text rather than a formatted number.
			if (qMsg.getPrice() > 0)
			{
				bidPriceView.setText(bidPrice);
			}
			else
			{
				bidPriceView.setText("");
			}
			
			// Update bid queue
			for (int i = 0; (i < 5) && (i < depth); i++)
			{
				// Binds min(depth, 5) lite rows and min(depth, 10) full rows. The clear loops then
				// blank the rest. With depth 3, lite rows 0 to 2 are bound and 3 to 4 cleared,
				// full rows 0 to 2 bound and 3 to 9 cleared. With depth 12, every row is bound and
				// the clear loops do nothing.
				bidLiteRows.get(i).bindQueueEntry((TimedValue) qMsg.getQueueEntries().get(i));
			}
			for (int i = depth; i < 5; i++)
				bidLiteRows.get(i).clearRow();
			
			for (int i = 0; (i < 10) && (i < depth); i++)
			{
				bidFullRows.get(i).bindQueueEntry((TimedValue) qMsg.getQueueEntries().get(i));
			}
			for (int i = depth; i < 10; i++)
				bidFullRows.get(i).clearRow();
			
			// Stored last, so the bid tap copies the price of the most recent bid message.
			stockQuote = qMsg;
		}
		else
		{
			String askPrice = NumberFormatter.formatFloatDigits(qMsg.getPrice(), priceDecimals, true);
			
			updatePriceText(askPriceView, askPrice);
			
			if (qMsg.getPrice() > 0)
			{
				askPriceView.setText(askPrice);
			}
			else
			{
				askPriceView.setText("");
			}
			
			// Update ask queue
			for (int i = 0; (i < 5) && (i < depth); i++)
			{
				// Same binding rule as the bid side, applied to the ask rows.
				askLiteRows.get(i).bindQueueEntry((TimedValue) qMsg.getQueueEntries().get(i));
			}
			for (int i = depth; i < 5; i++)
				askLiteRows.get(i).clearRow();
			
			for (int i = 0; (i < 10) && (i < depth); i++)
			{
				askFullRows.get(i).bindQueueEntry((TimedValue) qMsg.getQueueEntries().get(i));
			}
			for (int i = depth; i < 10; i++)
				askFullRows.get(i).clearRow();
			
			derivativesQuote = qMsg;
		}
	}
	
	/**
	 * Only fills the previous-close fields of whichever quote panel derivativesSelected points to.
	 */
	public void onTradeUpdate(QuotePacket qMsg)
	{
		if (derivativesSelected)
			derivativesQuoteTable.updatePrevClose(qMsg);
		else
			stockQuoteTable.updatePreviousClose(qMsg);
	}
	
	public void onLastTradeUpdate(TradePacket tMsg)
	{
		// A lowercase character from afterRead shows the suspend image. Any other character hides
		// it.
		if (Character.isLowerCase(tMsg.afterRead()))
		{
			suspendView.setVisibility(View.VISIBLE);
		}
		else
		{
			suspendView.setVisibility(View.INVISIBLE);
		}
		
		// Saved before the panels update, so the bid and ask taps can fall back to its low value.
		latestTrade = tMsg;
		
		// Each mode updates both its quote panel and its price-range panel from the same trade.
		if (derivativesSelected)
		{
			derivativesQuoteTable.updateTrade(tMsg);
			derivativePriceRangeTable.updateDayHighLow(tMsg);
		}
		else
		{
			stockQuoteTable.updateQuote(tMsg);
			stockPriceRangeTable.updateDayHighLow(tMsg);
		}
	}
	
	/**
	 * Routes book details to the warrant stats or the stock ratios, depending on the current mode.
	 */
	public void onBookUpdate(QuoteDetail bMsg)
	{
		if (derivativesSelected)
			derivativesQuoteTable.updateWarrantStats(bMsg);
		else
			stockQuoteTable.updateRatios(bMsg);
	}
	
	public void onDetailUpdate(BaseRecord dObj, HashMap<Byte, PriceBand> priceRangeList)
	{
		// Saved for the order number the bid and ask taps send.
		instrumentCode = dObj.getPosition();
		
		// Any side value other than 1 switches to derivative mode. Only then is dObj cast to
		// QuoteRecord, so a record of another type would throw here.
		if (1 != dObj.getSide())
		{
			derivativesSelected = true;
			derivativesQuoteTable.updateCurrency(dObj);
			// The derivative panel takes the three-month range from the map, while the stock
			// branch passes the same map to the year range.
			derivativePriceRangeTable.updateThreeMonthHighLow(priceRangeList);
			
			String stockName = IndexNames.getInstance().getName(((QuoteRecord)dObj).getCode());
			derivativePriceRangeTable.setName(stockName);
		}
		else
		{
			derivativesSelected = false;
			stockQuoteTable.updateLot(dObj);
			stockPriceRangeTable.updateYearHighLow(priceRangeList);		
		}
	}
	
	public void setFreeText(String freeText)
	{
		if (freeText == null)
			return;
		
		// Newlines become spaces, so the text stays on one line. A null argument leaves the old
		// text in place.
		freeTextView.setText(freeText.replace("\n", " "));
	}
	
	public void setTranLog(TreeMap<Integer, MessageHeader> tranLogList, boolean scrollToTop)
	{
		// Check input integrity before usage
		if (tranLogList != null)
		{
			// TreeMap values iterate in ascending key order, so the entry with the smallest key
			// lands in row 0.
			Iterator<MessageHeader> itr = tranLogList.values().iterator();
			
			// Bind individual transaction log items to their respective rows
			for (int i = 0; i < 4; i++)
			{
				// With fewer than four entries, the remaining rows are not bound and keep their
				// previous text.
				if (itr.hasNext())
					tranLogRows.get(i).bindTranLog(itr.next());
			}
		}
		
		// Flash the first row of transaction log when requested
		if (scrollToTop)
			ViewFlasher.flashBackground(tranLogRows.get(0).rowLayout);
	}
	
	// The return of this function is the view that should be displayed on the main screen
	public View getView()
	{	
		return centerView;
	}
	
	// Support for quote tab change
	public void setDerivativesMode(boolean displayDerivatives)
	{
		// Only the visible tabs change here. derivativesSelected, which routes updates, is set
		// only by onDetailUpdate.
		if (displayDerivatives)
		{
			quoteTabHost.setCurrentTabByTag("DERIVATIVES");
			priceRangeTabHost.setCurrentTabByTag("DERIVATIVES");
		}
		else
		{
			quoteTabHost.setCurrentTabByTag("STOCK");
			priceRangeTabHost.setCurrentTabByTag("STOCK");
		}
	}
	
	// Handle relative quotes streamed in
	public void onDerivativeTradeUpdate(QuotePacket qMsg)
	{
		// Derivative-only feed. Both methods write straight to the derivative price-range panel,
		// whatever the current mode.
		derivativePriceRangeTable.setQuote(qMsg);
	}
	
	// Handle relative trades streamed in
	public void onDerivativeLastTradeUpdate(TradePacket dtMsg)
	{
		derivativePriceRangeTable.updateUnderlyingPrice(dtMsg);
	}
	
	/**
	 * Clears the stored messages so the bid and ask taps return early until new data arrives.
	 * liteQueueSelected, derivativesSelected and instrumentCode are kept.
	 */
	public void clearViews()
	{
		stockQuote = null;
		derivativesQuote = null;
		latestTrade = null;
		
		// Reset bid/ask ratio
		bidAskRatioView.clear();
		
		// Reset bid/ask queue rows
		for (int i = 0; i < 5; i++)
		{
			// Clears all fixed row counts: five lite rows and ten full rows per side.
			bidLiteRows.get(i).clearRow();
			askLiteRows.get(i).clearRow();
		}
		
		for (int i = 0; i < 10; i++)
		{
			bidFullRows.get(i).clearRow();
			askFullRows.get(i).clearRow();
		}
		
		// Reset transaction log rows
		for (int i = 0; i < 4; i++)
		{
			tranLogRows.get(i).clearRow();
		}
		
		// Reset image views
		chartView.setBackgroundDrawable(null);
		freeTextView.setText("");
		
		// Reset quote tables
		derivativesQuoteTable.clear();
		stockQuoteTable.clearValues();
		
		// Reset price range tables
		derivativePriceRangeTable.clear();
		stockPriceRangeTable.clearHighLow();
		
		// Reset bid/ask prices
		bidPriceView.setText("");
		askPriceView.setText("");
	}
	
	/**
	 * One transaction-log row: it holds its child views and rewrites them from a MessageHeader.
	 */
	private class TranLogRow
	{
		LinearLayout rowLayout;
		
		AutoResizeTextView timeView;
		TextView typeView;
		TextView volView;
		TextView priceView;
		TextView indicatorView;
		
		/**
		 * Reused for each column, and its length is reset to zero before each use.
		 */
		StringBuffer textBuffer;
		
		public TranLogRow(LinearLayout rowLayout)
		{
			this.rowLayout = rowLayout;
			this.timeView = (AutoResizeTextView) rowLayout.findViewById(R.id.tv_time);
			this.typeView = (TextView) rowLayout.findViewById(R.id.tv_type);
			this.volView = (TextView) rowLayout.findViewById(R.id.tv_vol);
			this.priceView = (TextView) rowLayout.findViewById(R.id.tv_price);
			this.indicatorView = (TextView) rowLayout.findViewById(R.id.tv_indicator);
			
			this.textBuffer = new StringBuffer();
		}
		
		public void clearRow()
		{
			this.timeView.setText("");
			this.typeView.setText("");
			this.volView.setText("");
			this.priceView.setText("");
			this.indicatorView.setText("");
		}
		
		public void bindTranLog(MessageHeader tMsg)
		{
			// Time column
			this.textBuffer.setLength(0);
			// Splits the code into two zero-padded parts: 930 gives "09:30" and 1405 gives
			// "14:05".
			this.textBuffer.append(String.format("%02d", tMsg.getCode() / 100));
			this.textBuffer.append(":");
			this.textBuffer.append(String.format("%02d", tMsg.getCode() % 100));
			this.timeView.setText(this.textBuffer.toString());
			
			// Type column
			this.textBuffer.setLength(0);
			// Marker and flag go through the buffer, so whatever append accepts is turned into
			// text for the view.
			this.textBuffer.append(tMsg.getMarker());
			this.typeView.setText(this.textBuffer.toString());
			
			// Vol column
			this.volView.setText(NumberFormatter.formatLongAuto(tMsg.getTimestamp(), 1, false));
			
			// Price Column
			this.priceView.setText(NumberFormatter.formatFloatDigits(tMsg.getPrice(), priceDecimals, true));
			
			// Indicator column
			this.textBuffer.setLength(0);
			this.textBuffer.append(tMsg.getFlag());
			this.indicatorView.setText(this.textBuffer.toString());
		}
	}

	/**
	 * One side of one queue level, with a volume cell and an order-count cell colored for bid or
	 * ask.
	 */
	private class BidAskQueueRow
	{
		LinearLayout rowLayout;
		boolean isBid;
		
		AutoResizeTextView volView;
		AutoResizeTextView orderView;
		
		public BidAskQueueRow(LinearLayout rowLayout, boolean bidSide, boolean lite)
		{
			this.rowLayout = rowLayout;
			// The stored flag comes from the lite argument. Lite rows hold true and full rows hold
			// false, which is what bindQueueEntry compares with liteQueueSelected.
			this.isBid = lite;
			
			this.volView = (AutoResizeTextView) rowLayout.findViewById(R.id.tv_vol);
			this.orderView = (AutoResizeTextView) rowLayout.findViewById(R.id.tv_order);
			
			// Color is fixed at construction from bidSide and never changes afterwards.
			if (bidSide)
			{
				this.volView.setTextColor(activity.getResources().getColor(R.color.text_bid));
				this.orderView.setTextColor(activity.getResources().getColor(R.color.text_bid));
			}
			else
			{
				this.volView.setTextColor(activity.getResources().getColor(R.color.text_ask));
				this.orderView.setTextColor(activity.getResources().getColor(R.color.text_ask));
			}
		}
		
		public void clearRow()
		{
			this.volView.setText("");
			this.orderView.setText("");
		}
		
		public void bindQueueEntry(TimedValue qEntry)
		{
			// The old text is captured before rewriting, so the flash test below can tell whether
			// the shown values changed.
			String oldVol = this.volView.getText().toString();
			String oldOrderCount = this.orderView.getText().toString();
			
			// Values of 10000 or more go through formatLongAuto2. Smaller ones are shown as plain
			// digits, for example 9999 shows as "9999".
			if (qEntry.getTimestamp() >= 10000)
				this.volView.setText(NumberFormatter.formatLongAuto2(qEntry.getTimestamp(), priceDecimals,false));
			else
				this.volView.setText(String.valueOf(qEntry.getTimestamp()));
			
			// The price is cast to int before formatting, so a value of 12.7 is shown through the
			// format string as 12.
			this.orderView.setText(
					activity.getResources().getString(R.string.bidask_queue_formatter, (int)qEntry.getPrice()));
			
			// Flash only rows of the queue that is currently shown
			if (liteQueueSelected == this.isBid)
			{
				// A row flashes when a cell that was not empty gets a different value. Binding
				// into a blank row does not flash.
				if (!oldVol.isEmpty() && !oldVol.equals(this.volView.getText().toString()) ||
						!oldOrderCount.isEmpty() && !oldOrderCount.equals(this.orderView.getText().toString()))
					ViewFlasher.flashBackground(rowLayout);
			}
		}
	}
	
	/**
	 * Dispatches on which registered view was tapped: the two queue tables, the bid and ask areas,
	 * or the transaction log.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.equals(liteBidAskTable))
		{
			// Tapping the lite table switches to the full tab, and tapping the full table switches
			// back. liteQueueSelected is kept in step so only the visible queue flashes.
			liteQueueSelected = false;
			detailTabHost.setCurrentTabByTag("FULL_BID_ASK_QUEUE");
			bidAskRatioView.setLevels(true);
		}
		else if (v.equals(fullBidAskTable))	
		{
			liteQueueSelected = true;
			detailTabHost.setCurrentTabByTag("LITE_BID_ASK_QUEUE");
			bidAskRatioView.setLevels(true);
		}
		else if (v.equals(bidLayout))
		{
			// With neither a bid quote nor a trade, the tap does nothing.
			if (stockQuote == null && latestTrade == null)
				return;
			
			// Copy necessary fields into order record object
			OrderRecord newRecord = new OrderRecord();
			newRecord.setOrderNo(Integer.toString(instrumentCode));
			
			// Price choice: the stored bid quote if its price is positive, else the trade low if
			// positive. If neither holds, the market field is left unset.
			if (stockQuote != null && stockQuote.getPrice() > 0)
				newRecord.setMarket(NumberFormatter.formatFloatDigits(stockQuote.getPrice(), priceDecimals, true));
			else if (latestTrade != null && latestTrade.getLow() > 0)
				newRecord.setMarket(NumberFormatter.formatFloatDigits(latestTrade.getLow(), priceDecimals, true));
			
			newRecord.setStockCode("Buy");
			
			// Create new intent to start
			Intent currentIntent = new Intent();
			currentIntent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", newRecord);

			currentIntent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID",
					"ITEM_ID_TRADE_PAGE_STOCK_TRADING");

			currentIntent.setClass(activity.getApplicationContext(), StreamingTradeActivity.class);
			
			activity.startActivity(currentIntent);
			// The quote screen finishes after starting the trade screen, so it does not stay
			// underneath.
			activity.finish();
		}
		else if (v.equals(askLayout))
		{
			// The ask tap mirrors the bid tap, using the stored ask-side quote and a "Sell"
			// preset.
			if (derivativesQuote == null && latestTrade == null)
				return;
			
			// Copy necessary fields into order record object
			OrderRecord newRecord = new OrderRecord();
			newRecord.setOrderNo(Integer.toString(instrumentCode));
			
			// Same price fallback as the bid tap: a positive ask quote price first, then a
			// positive trade low.
			if (derivativesQuote != null && derivativesQuote.getPrice() > 0)
				newRecord.setMarket(NumberFormatter.formatFloatDigits(derivativesQuote.getPrice(), priceDecimals, true));
			else if (latestTrade != null && latestTrade.getLow() > 0)
				newRecord.setMarket(NumberFormatter.formatFloatDigits(latestTrade.getLow(), priceDecimals, true));
			
			newRecord.setStockCode("Sell");
			
			// Create new intent to start
			Intent currentIntent = new Intent();
			currentIntent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", newRecord);

			currentIntent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID",
					"ITEM_ID_TRADE_PAGE_STOCK_TRADING");

			currentIntent.setClass(activity.getApplicationContext(), StreamingTradeActivity.class);
			
			activity.startActivity(currentIntent);
			activity.finish();
		}
		else if (v.equals(tranLogTable))
		{
			((StreamingQuoteActivity) activity).registerTransLogItems();
		}
	}
}
