package com.evvevik.bcm.stocktrading.quote.streaming.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManagerTest;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.quote.model.QuoteHeader;
import com.evvevik.net.ssl.ShadowSSLCertificateSocketFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;

/**
 * Server watchlists behind the login (streaming): a watchlist is created, opened, given a stock
 * and deleted, through the watchlist stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
public class StreamingWatchlistActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
		StubMain.startStream();
	}

	@After
	public void tearDown() {
		QuoteManager.getInstance().disconnect();
		TradingSessionFixture.close();
	}

	@Test
	public void createOpenAddAndDelete() throws Exception {
		assertEquals("success", QuoteManagerTest.connect(RuntimeEnvironment.getApplication()));
		StreamingWatchlistActivity activity = Robolectric.buildActivity(StreamingWatchlistActivity.class)
				.create().start().postCreate(null).visible().resume().get();
		ListView names = activity.findViewById(R.id.lv_watchlist_name);
		int before = names.getAdapter().getCount();

		// create
		activity.findViewById(R.id.ibtn_add_to_watchlist).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_input)).setText("Tech");
		input.findViewById(R.id.btn_2).performClick();
		TradingSessionFixture.await(() -> names.getAdapter().getCount() == before + 1, "the new watchlist");
		assertEquals("Tech", ((QuoteHeader) names.getAdapter().getItem(0)).getSymbol());

		// open
		names.performItemClick(names.getChildAt(0), 0, names.getAdapter().getItemId(0));
		RelativeLayout title = activity.findViewById(R.id.layout_specific_watchlist_title);
		ListView stocks = activity.findViewById(R.id.lv_specific_watchlist);
		TradingSessionFixture.await(() -> stocks.getAdapter() != null && title.isShown(), "the opened watchlist");

		// add a stock
		title.findViewById(R.id.ibtn_add_to_watchlist).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_code)).setText("00700");
		add.findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> stocks.getAdapter().getCount() > 0, "the stock in the watchlist");
		assertEquals(700, stocks.getAdapter().getItem(0));

		// remove it again (edit mode, the row's remove button, confirm)
		title.findViewById(R.id.btn_edit).performClick();
		TradingSessionFixture.await(() -> stocks.getChildCount() == 1, "the row");
		stocks.getChildAt(0).findViewById(R.id.iv_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> stocks.getAdapter().getCount() == 0, "the stock removed");

		// back on the names, delete the watchlist
		activity.onResume();
		RelativeLayout namesTitle = activity.findViewById(R.id.layout_watchlist_name_title);
		namesTitle.findViewById(R.id.btn_edit).performClick();
		TradingSessionFixture.await(() -> names.getChildCount() == before + 1, "the names");
		names.getChildAt(0).findViewById(R.id.iv_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> names.getAdapter().getCount() == before, "the watchlist deleted");
	}
}
