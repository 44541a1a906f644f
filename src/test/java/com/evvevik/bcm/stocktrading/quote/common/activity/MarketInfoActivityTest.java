package com.evvevik.bcm.stocktrading.quote.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.StubMain;

/**
 * Market info before login: local indices and world indices from the feed stand-in, the sector
 * list, and the ranking page.
 */
@RunWith(AppTestRunner.class)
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
}
