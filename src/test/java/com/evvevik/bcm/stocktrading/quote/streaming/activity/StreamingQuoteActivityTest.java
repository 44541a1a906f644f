package com.evvevik.bcm.stocktrading.quote.streaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManagerTest;
import com.evvevik.bcm.stocktrading.quote.streaming.view.WarrantDetailView;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.net.ssl.ShadowSSLCertificateSocketFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import stubs.StubMain;
import stubs.http.Quotes;
import stubs.stream.StreamServer;

/**
 * The streaming quote behind the login: the stock's name and price, its queue, broker queue and
 * transaction log come from the stream stand-in; leaving the screen unsubscribes the stock.
 */
@RunWith(AppTestRunner.class)
// the console's phone, with text measured as on screen
@Config(shadows = ShadowSSLCertificateSocketFactory.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamingQuoteActivityTest {

	private static StreamServer primary;

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
		primary = StubMain.startStream()[0];
	}

	@After
	public void tearDown() {
		QuoteManager.getInstance().disconnect();
		TradingSessionFixture.close();
	}

	@Test
	public void priceQueuesAndLogThenUnsubscribed() throws Exception {
		assertEquals("success", QuoteManagerTest.connect(RuntimeEnvironment.getApplication()));
		// the default stock (the quote screens start from the chart's code, 02356)
		ActivityController<StreamingQuoteActivity> controller = Robolectric.buildActivity(StreamingQuoteActivity.class)
				.create().start().postCreate(null).visible().resume();
		StreamingQuoteActivity activity = controller.get();
		TextView name = activity.findViewById(R.id.tv_name);
		TextView nominal = activity.findViewById(R.id.tv_nominal);
		ListView brokers = activity.findViewById(R.id.lv_broker_queue);
		ListView log = activity.findViewById(R.id.lv_tran_log);
		TradingSessionFixture.await(() -> name.getText().length() > 0 && nominal.getText().length() > 0, "the name and price");
		int stock = Integer.parseInt(((TextView) activity.findViewById(R.id.et_code)).getText().toString());
		// the stock is the quote feed's: its name, and about its price
		Quotes.Instrument quote = Quotes.find(String.valueOf(stock), "HK");
		double feed = quote.priceAt(Quotes.minuteOf(System.currentTimeMillis()), Quotes.dayOf(System.currentTimeMillis()));
		assertEquals(quote.en, name.getText().toString());
		assertEquals(feed, Double.parseDouble(nominal.getText().toString()), feed * 0.01);
		TradingSessionFixture.await(() -> brokers.getAdapter() != null && brokers.getAdapter().getCount() > 0, "the broker queue");
		activity.onTextResult("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG");
		TradingSessionFixture.await(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0, "the transaction log");
		assertInWindow(log.getChildAt(0), activity.findViewById(R.id.btn_next_page));
		assertTrue(primary.subscribedIds().toString(), primary.subscribedIds().contains(stock));
		// the index bar's futures row (MT_INDEX_FUTURES) comes over the secondary (futures) channel
		ViewGroup bar = activity.findViewById(R.id.vf_index);
		TradingSessionFixture.await(() -> ((TextView) bar.getChildAt(2).findViewById(R.id.tv_nominal)).getText().length() > 0, "HSIF");

		controller.pause();
		TradingSessionFixture.await(() -> !primary.subscribedIds().contains(stock), "the unsubscribe");
		assertFalse(primary.subscribedIds().contains(stock));
		controller.stop().destroy();
	}

	/** A warrant's one-month band shows as its high (the ceiling) over its low (the floor). */
	@Test
	public void warrantShowsItsOneMonthHighAndLow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View page = LayoutInflater.from(activity).inflate(R.layout.layout_streaming_quote_left, null).findViewById(R.id.sv_warrant_basic_data);
		WarrantDetailView warrantView = new WarrantDetailView(activity, (ScrollView) page);
		PriceBand oneMonth = new PriceBand();
		oneMonth.setFloor(0.25f);
		oneMonth.setMid(0.5f);
		oneMonth.setCeiling(0.75f);
		HashMap<Byte, PriceBand> bands = new HashMap<Byte, PriceBand>();
		bands.put((byte) 3, oneMonth);
		warrantView.updateWarrantInfo(new QuoteRecord(), bands);
		assertEquals("0.750/0.250", ((TextView) page.findViewById(R.id.tv_one_month_high_low)).getText().toString());
	}

	/**
	 * Job "copy a quote into an order": a tap on the bid of 5 opens the trade screen with the quote's
	 * code, side and price, and an order at that price goes on to its confirmation.
	 */
	@Test
	public void bidTapOpensTheTradeScreenWithTheQuote() throws Exception {
		assertEquals("success", QuoteManagerTest.connect(RuntimeEnvironment.getApplication()));
		ActivityController<StreamingQuoteActivity> controller = Robolectric.buildActivity(StreamingQuoteActivity.class)
				.create().start().postCreate(null).visible().resume();
		StreamingQuoteActivity activity = controller.get();
		TextView name = activity.findViewById(R.id.tv_name);
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the default stock");
		((TextView) activity.findViewById(R.id.et_code)).setText("5");
		activity.findViewById(R.id.btn_quote).performClick();
		TradingSessionFixture.await(() -> "Pacific Banking Group".equals(name.getText().toString()), "the quote of 5");
		// the detail page of the quote pager (the one with the bid/ask ratio)
		ViewGroup pager = activity.findViewById(R.id.vp_hk_quote);
		View center = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.v_bid_ask_ratio) != null)
				center = pager.getChildAt(i);
		TextView bid = center.findViewById(R.id.tv_bid);
		TradingSessionFixture.await(() -> bid.getText().length() > 0, "the best bid");
		String code = ((TextView) activity.findViewById(R.id.et_code)).getText().toString();
		String price = bid.getText().toString();
		// the title's buttons, the code row and the quote's values lie in the phone's window
		assertInWindow(activity.findViewById(R.id.btn_watchlist), activity.findViewById(R.id.btn_trade), activity.findViewById(R.id.btn_quote), bid,
				center.findViewById(R.id.tv_ask), center.findViewById(R.id.layout_stock_quote_table).findViewById(R.id.tv_vol),
				center.findViewById(R.id.tv_day_high_low));
		assertCaptioned(bid, "Bid");
		assertCaptioned(center.findViewById(R.id.layout_stock_quote_table).findViewById(R.id.tv_open), "Open");
		assertCaptioned(center.findViewById(R.id.tv_52_high_low), "52-Wk High/Low");

		center.findViewById(R.id.layout_bid).performClick();
		Intent trade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StreamingTradeActivity.class.getName(), trade.getComponent().getClassName());
		// what the trade screen fills its code, side and price from (StreamingOrderEntryPanel.populateFromOrder)
		OrderRecord copied = trade.getParcelableExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ");
		assertEquals(Integer.parseInt(code), Integer.parseInt(copied.getOrderNo()));
		assertEquals("Buy", copied.getStockCode());
		assertEquals(price, copied.getMarket());
		assertEquals("ITEM_ID_TRADE_PAGE_STOCK_TRADING", trade.getStringExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID"));
		controller.pause().stop().destroy();

		// the trade screen's entry page comes up with that code, side and price
		ActivityController<StreamingTradeActivity> tradeController = Robolectric.buildActivity(StreamingTradeActivity.class, trade).setup();
		View entry = tradeController.get().findViewById(R.id.layout_streaming_trade);
		TradingSessionFixture.await(() -> ((TextView) entry.findViewById(R.id.et_price)).getText().length() > 0, "the copied price");
		assertEquals(Integer.parseInt(code), Integer.parseInt(((TextView) entry.findViewById(R.id.et_code)).getText().toString()));
		assertEquals(Float.parseFloat(price), Float.parseFloat(((TextView) entry.findViewById(R.id.et_price)).getText().toString()), 0.0001f);
		assertTrue(((android.widget.CompoundButton) entry.findViewById(R.id.tbtn_buy)).isChecked());
		assertCaptioned(entry.findViewById(R.id.tv_bid), "Bid");
		// the trading stand-in's last price is the feed's too: no over-24-spreads question
		((TextView) entry.findViewById(R.id.et_qty)).setText("1000");
		entry.findViewById(R.id.btn_continue).performClick();
		TabHost tabs = tradeController.get().findViewById(R.id.th_trade);
		TradingSessionFixture.await(() -> "ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION".equals(tabs.getCurrentTabTag())
				|| ShadowDialog.getLatestDialog() instanceof Over24SpreadDialog, "the confirmation");
		assertEquals("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION", tabs.getCurrentTabTag());
		tradeController.pause().stop().destroy();
	}

	/** The value's caption stands beside it, in the same row. */
	public static void assertCaptioned(View value, String caption) {
		TextView label = (TextView) ((ViewGroup) value.getParent()).getChildAt(0);
		assertEquals(caption, label.getText().toString());
		assertTrue(caption + " beside its value", label.isShown() && label.getWidth() > 0 && label.getRight() <= value.getLeft() && label.getTop() == value.getTop());
	}

	/** The sub-menu strip's < > stand beside its items, not under them. */
	public static void assertScrollButtonsBeside(View strip) {
		shadowOf(Looper.getMainLooper()).idle();
		View items = strip.findViewById(R.id.sv_sub_menu);
		View left = strip.findViewById(R.id.btn_scroll_left);
		View right = strip.findViewById(R.id.btn_scroll_right);
		assertTrue("< > beside the strip", items.getRight() <= left.getLeft() && left.getRight() <= right.getLeft() && left.getTop() < items.getBottom());
	}

	/** Each view is shown whole inside the window, once the screen is laid out. */
	public static void assertInWindow(View... views) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (View view : views) {
			Rect shown = new Rect();
			assertTrue(view.getResources().getResourceEntryName(view.getId()) + " in the window",
					view.isShown() && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && shown.height() > 0);
		}
	}
}
