package com.evvevik.bcm.stocktrading.quote.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManagerTest;
import com.evvevik.model.OrderRecord;
import com.evvevik.net.ssl.ShadowSSLCertificateSocketFactory;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StubMain;
import stubs.http.Quotes;

/**
 * Market info before login: local indices and world indices from the feed stand-in, the sector
 * list, and the ranking page; behind the login, the market status from the trading server.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
public class MarketInfoActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void indicesSectorsAndRanking() throws Exception {
		// shown before it resumes, as on a device, where the window is attached before any reply
		MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class).create().start().postCreate(null).visible().resume().get();
		ListView local = activity.findViewById(R.id.lv_local_index);
		TradingSessionFixture.await(() -> local.getAdapter() != null && local.getAdapter().getCount() > 0, "the local indices");
		// a Shanghai index row shows that index's own price (the feed's level about its previous close)
		int sse = 0;
		while (!"SSE Composite".equals(((OrderRecord) local.getAdapter().getItem(sse)).getSide()))
			sse++;
		final int row = sse;
		TradingSessionFixture.await(() -> ((TextView) local.getAdapter().getView(row, null, local).findViewById(R.id.tv_nominal)).length() > 0, "the SH index quote");
		float level = Float.parseFloat(((TextView) local.getAdapter().getView(row, null, local).findViewById(R.id.tv_nominal)).getText().toString().replace(",", ""));
		assertEquals(Quotes.find("000001", "SH").prevClose, level, Quotes.find("000001", "SH").prevClose * 0.05);
		// a tap on an index flips to its constituents page and loads it
		local.performItemClick(null, 0, 0);
		WebView constituents = activity.findViewById(R.id.wv_index_constituent);
		assertSame(constituents, ((ViewFlipper) activity.findViewById(R.id.vf_local_index)).getCurrentView());
		TradingSessionFixture.await(() -> shadowOf(constituents).getLastLoadedUrl() != null, "the constituents page");

		activity.findViewById(R.id.tbtn_world_index).performClick();
		ListView world = activity.findViewById(R.id.lv_world_index);
		TradingSessionFixture.await(() -> world.getAdapter() != null && world.getAdapter().getCount() > 0, "the world indices");

		activity.onTextResult("ITEM_ID_MKT_INFO_PAGE_SECTOR");
		ListView sectors = activity.findViewById(R.id.lv_sector);
		TradingSessionFixture.await(() -> sectors.getAdapter() != null && sectors.getAdapter().getCount() > 0, "the sectors");

		activity.onTextResult("ITEM_ID_MKT_INFO_PAGE_RANKING");
		WebView ranking = activity.findViewById(R.id.wv_ranking);
		TradingSessionFixture.await(() -> shadowOf(ranking).getLastLoadedUrl() != null, "the ranking page");
		assertTrue(shadowOf(ranking).getLastLoadedUrl(), shadowOf(ranking).getLastLoadedUrl().contains("TopRank"));
	}

	/**
	 * Behind the login (streaming): the market is shown open or closed as the trading server's
	 * market status says (ClockManager's MAIN record); the local indices come from the stream's
	 * index list with their quotes, and a tap opens an index's constituents.
	 */
	@Test
	public void marketOpenOrClosedFromTheServer() throws Exception {
		try {
			StubMain.startStream();
			assertEquals("success", QuoteManagerTest.connect(RuntimeEnvironment.getApplication()));
			TradingSessionFixture.await(() -> ClockManager.getInstance().getQuote("MAIN") != null, "the market status");
			boolean closed = Arrays.asList("DC", "NO").contains(ClockManager.getInstance().getQuote("MAIN").getFifthValue());

			ActivityController<MarketInfoActivity> controller = Robolectric.buildActivity(MarketInfoActivity.class).create().start().postCreate(null).visible().resume();
			MarketInfoActivity activity = controller.get();
			TextView status = activity.findViewById(R.id.tv_streaming_last_update_time);
			if (closed) {
				assertEquals(activity.getString(R.string.hk_market_close), status.getText().toString());
			} else {
				TradingSessionFixture.await(() -> status.getText().length() > 0, "the server time");
				assertTrue(status.getText().toString().matches("[0-9:]+.*"));
			}
			ListView local = activity.findViewById(R.id.lv_local_index);
			TradingSessionFixture.await(() -> local.getAdapter().getCount() > 0
					&& ((TextView) local.getAdapter().getView(0, null, local).findViewById(R.id.tv_nominal)).length() > 0, "the local index quotes");
			assertEquals("Hang Seng Index", ((TextView) local.getAdapter().getView(0, null, local).findViewById(R.id.tv_name)).getText().toString());
			local.performItemClick(null, 0, 0);
			WebView constituents = activity.findViewById(R.id.wv_index_constituent);
			assertSame(constituents, ((ViewFlipper) activity.findViewById(R.id.vf_local_index)).getCurrentView());
			assertTrue(shadowOf(constituents).getLastLoadedUrl(), shadowOf(constituents).getLastLoadedUrl().matches(".*/Quote/IndexConsti\\?.*index=HSI&.*"));
			controller.pause().stop().destroy();
		} finally {
			QuoteManager.getInstance().disconnect();
			TradingSessionFixture.close();
		}
	}
}
