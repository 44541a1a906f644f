package com.evvevik.bcm.stocktrading.quote.common.activity;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivityTest;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StubMain;

/**
 * FX rates: the USD rates come from the feed stand-in and are asked for again every
 * fx_refresh_rate milliseconds, also after the screen was left and shown again.
 */
@RunWith(AppTestRunner.class)
public class MarketFxRateActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void ratesRefreshedOnTheTimerAlsoAfterComingBack() throws Exception {
		ActivityController<MarketFxRateActivity> controller = Robolectric.buildActivity(MarketFxRateActivity.class).setup();
		ListView usd = controller.get().findViewById(R.id.lv_fx_usd);
		TradingSessionFixture.await(() -> usd.getAdapter().getCount() > 0, "the USD rates");
		StreamingQuoteActivityTest.assertScrollButtonsBeside(controller.get().findViewById(R.id.layout_market_data_sub_menu_bar));
		refreshed(controller, usd);

		controller.pause().stop();
		controller.restart().start().resume();
		TradingSessionFixture.await(() -> usd.getAdapter().getCount() > 0, "the USD rates again");
		refreshed(controller, usd);
	}

	/** The rows are replaced by a new reply once the refresh time has passed. */
	private static void refreshed(ActivityController<MarketFxRateActivity> controller, ListView usd) throws Exception {
		// the first reply sends the next request at once; wait for that reply too
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Object before = usd.getAdapter().getItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(controller.get().getResources().getInteger(R.integer.fx_refresh_rate)));
		TradingSessionFixture.await(() -> usd.getAdapter().getItem(0) != before, "the refreshed rates");
		assertNotSame(before, usd.getAdapter().getItem(0));
	}
}
