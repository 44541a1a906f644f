package com.evvevik.bcm.stocktrading.quote.streaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;

/**
 * Server watchlists behind the login (streaming), through the watchlist stand-in: list, create,
 * open, add, remove, delete; the first one is the default one that WatchlistManager opens.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
public class StreamingWatchlistActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
		StubMain.startStream();
	}

	private ActivityController<StreamingWatchlistActivity> controller;

	@After
	public void tearDown() {
		// the screen's listeners go with it
		if (controller != null)
			controller.pause().stop().destroy();
		QuoteManager.getInstance().disconnect();
		TradingSessionFixture.close();
	}

	@Test
	public void createOpenAddRemoveDelete() throws Exception {
		assertEquals("success", QuoteManagerTest.connect(RuntimeEnvironment.getApplication()));
		controller = Robolectric.buildActivity(StreamingWatchlistActivity.class).create().start().postCreate(null).visible().resume();
		watchlistJob(controller);
	}

	/**
	 * The job on a watchlist screen (streaming or snapshot, same layout) behind the login: two
	 * watchlists created, the second opened, a stock added and removed, both deleted.
	 */
	public static void watchlistJob(ActivityController<? extends Activity> controller) throws Exception {
		Activity activity = controller.get();
		ListView names = activity.findViewById(R.id.lv_watchlist_name);

		// create two: the first is the default one, which WatchlistManager opens and sends back as
		// such by itself; the second is the one worked on
		create(activity, "Main");
		TradingSessionFixture.await(() -> names.getAdapter().getCount() == 1, "the first watchlist");
		TradingSessionFixture.await(() -> "Main".equals(WatchlistManager.getInstance().getCurrentItemId()), "the default watchlist");
		create(activity, "Tech");
		TradingSessionFixture.await(() -> names.getAdapter().getCount() == 2, "the second watchlist");
		assertEquals("Tech", ((QuoteHeader) names.getAdapter().getItem(0)).getSymbol());

		// open
		names.performItemClick(names.getChildAt(0), 0, names.getAdapter().getItemId(0));
		RelativeLayout title = activity.findViewById(R.id.layout_specific_watchlist_title);
		ListView stocks = activity.findViewById(R.id.lv_specific_watchlist);
		TradingSessionFixture.await(() -> stocks.getAdapter() != null && title.isShown(), "the opened watchlist");

		// add a stock, once the quotes the opened screen asked for have come: the add dialog
		// listens for the first quote reply only (AddStockToWatchlistDialog.onOrder)
		long settled = System.currentTimeMillis() + 1500;
		TradingSessionFixture.await(() -> System.currentTimeMillis() > settled, "the screen's own quotes");
		title.findViewById(R.id.ibtn_add_to_watchlist).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_code)).setText("00700");
		add.findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> stocks.getAdapter().getCount() > 0, "the stock in the watchlist");
		assertEquals(700, stocks.getAdapter().getItem(0));
		// the list has room on screen (the snapshot footer's texts once took all of its height)
		assertTrue("the list on screen", stocks.getHeight() > 0);

		// remove it again (edit mode, the row's remove button, confirm)
		title.findViewById(R.id.btn_edit).performClick();
		TradingSessionFixture.await(() -> stocks.getChildCount() == 1, "the row");
		stocks.getChildAt(0).findViewById(R.id.iv_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> stocks.getAdapter().getCount() == 0, "the stock removed");

		// back on the names (the screen left from the menu and shown again), delete both
		RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
		controller.pause().resume();
		RelativeLayout namesTitle = activity.findViewById(R.id.layout_watchlist_name_title);
		namesTitle.findViewById(R.id.btn_edit).performClick();
		for (int left = 1; left >= 0; left--) {
			final int count = left;
			TradingSessionFixture.await(() -> names.getChildCount() == count + 1, "the names");
			names.getChildAt(0).findViewById(R.id.iv_remove).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			TradingSessionFixture.await(() -> names.getAdapter().getCount() == count, "the watchlist deleted");
		}
	}

	/** Adds a watchlist with the screen's add button and name dialog. */
	private static void create(Activity activity, String name) {
		activity.findViewById(R.id.ibtn_add_to_watchlist).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_input)).setText(name);
		input.findViewById(R.id.btn_2).performClick();
	}
}
