package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.index.DeductQuoteDialog;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManagerTest;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivityTest;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.net.ssl.ShadowSSLCertificateSocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;
import stubs.http.QuoteFeedServer;

/**
 * The anonymous snapshot quote: a code keyed in is quoted from the feed stand-in, with the chart
 * thumbnail from the chart stand-in; an unknown code shows the invalid-stock text. Behind the
 * login: the realtime quote and its deduction prompt.
 */
@RunWith(AppTestRunner.class)
// the console's phone, with text measured as on screen
@Config(shadows = ShadowSSLCertificateSocketFactory.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotQuoteActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void quotesTheCodeKeyedIn() throws Exception {
		SnapshotQuoteActivity activity = Robolectric.buildActivity(SnapshotQuoteActivity.class).setup().get();
		TextView name = activity.findViewById(R.id.tv_name);
		TextView nominal = activity.findViewById(R.id.tv_nominal);
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the first quote");

		((EditText) activity.findViewById(R.id.et_code)).setText("00700");
		activity.findViewById(R.id.btn_quote).performClick();
		TradingSessionFixture.await(() -> "Dragon Tech".equals(name.getText().toString()), "the quote of 00700");
		assertTrue(Float.parseFloat(nominal.getText().toString()) > 300);
		// the chart page is built once the quote's detail tab shows
		TradingSessionFixture.await(() -> activity.findViewById(R.id.iv_chart) != null
				&& ((ImageView) activity.findViewById(R.id.iv_chart)).getBackground() instanceof BitmapDrawable, "the chart thumbnail");
		// on the console's phone: the menu bar is one row of six; the title, the code row and the quote's values lie in the window
		ViewGroup bar = activity.findViewById(R.id.layout_main_menu_bar);
		for (int i = 1; i < bar.getChildCount(); i++)
			assertEquals(bar.getChildAt(0).getTop(), bar.getChildAt(i).getTop());
		View table = activity.findViewById(R.id.layout_stock_quote_table);
		StreamingQuoteActivityTest.assertInWindow(activity.findViewById(R.id.btn_watchlist), activity.findViewById(R.id.btn_quote), activity.findViewById(R.id.tv_bid),
				activity.findViewById(R.id.tv_ask), table.findViewById(R.id.tv_vol), table.findViewById(R.id.tv_day_high), table.findViewById(R.id.tv_day_low));
		StreamingQuoteActivityTest.assertCaptioned(activity.findViewById(R.id.tv_ask), "Ask");
		StreamingQuoteActivityTest.assertCaptioned(table.findViewById(R.id.tv_vol), activity.getString(R.string.volume));
		// the stock sub-menu holds only the items that its controller labels
		ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_stock_quote_sub_menu_bar).findViewById(R.id.sv_sub_menu)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++)
			assertFalse(((TextView) items.getChildAt(i)).getText().toString().startsWith("Sub menu btn"));
		// the non-stock derivatives strip has its own < > wired
		View nonStock = activity.findViewById(R.id.layout_non_stock_derivatives_quote_sub_menu_bar);
		assertTrue(nonStock.findViewById(R.id.btn_scroll_left).hasOnClickListeners() && nonStock.findViewById(R.id.btn_scroll_right).hasOnClickListeners());

		((EditText) activity.findViewById(R.id.et_code)).setText("999999");
		activity.findViewById(R.id.btn_quote).performClick();
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the reply for 999999");
		assertEquals(activity.getString(R.string.invalid_stock_code), name.getText().toString());
	}

	/**
	 * Logged in with snapshot quotes: realtime quotes until the free ones of the day are used,
	 * then the delayed quote comes with the deduction prompt; choosing realtime asks again as a
	 * paid quote and shows it as realtime.
	 */
	@Test
	public void realtimeQuoteWithTheDeductionPrompt() throws Exception {
		try {
			StubMain.startStream();
			assertEquals("success", QuoteManagerTest.connect(RuntimeEnvironment.getApplication()));
			// the vendor session reports a failed request: quotes go on as snapshots (QuoteManager)
			QuoteManager.getInstance().onRangeChanged(0, 0);
			assertTrue(BrokerSession.getInstance().isSnapshotMode() && BrokerSession.getInstance().isRealtime());

			ActivityController<SnapshotQuoteActivity> controller = Robolectric.buildActivity(SnapshotQuoteActivity.class).create().start().postCreate(null).visible().resume();
			SnapshotQuoteActivity activity = controller.get();
			TextView name = activity.findViewById(R.id.tv_name);
			TextView delayed = activity.findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
			TradingSessionFixture.await(() -> name.getText().length() > 0, "the first quote");
			int quotes = 0;
			while (!(ShadowDialog.getLatestDialog() instanceof DeductQuoteDialog) && quotes++ <= QuoteFeedServer.FREE_PER_DAY + 1) {
				activity.findViewById(R.id.btn_quote).performClick();
				TradingSessionFixture.await(() -> name.getText().length() > 0, "the quote");
				if (!(ShadowDialog.getLatestDialog() instanceof DeductQuoteDialog))
					assertEquals(View.INVISIBLE, delayed.getVisibility());
			}
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue("no deduction prompt after " + quotes + " quotes", prompt instanceof DeductQuoteDialog && prompt.isShowing());
			assertEquals(View.VISIBLE, delayed.getVisibility());

			prompt.findViewById(R.id.btn_realtime).performClick();
			TradingSessionFixture.await(() -> delayed.getVisibility() == View.INVISIBLE, "the paid realtime quote");
			controller.pause().stop().destroy();
		} finally {
			QuoteManager.getInstance().disconnect();
			TradingSessionFixture.close();
		}
	}
}
