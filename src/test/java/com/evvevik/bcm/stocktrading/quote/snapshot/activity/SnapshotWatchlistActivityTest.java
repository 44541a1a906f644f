package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import static org.junit.Assert.assertEquals;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManagerTest;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingWatchlistActivityTest;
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

import stubs.StubMain;

/**
 * Server watchlists behind the login with snapshot quotes: the same job as
 * StreamingWatchlistActivityTest on the snapshot screen.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
// text measured as on screen, so the footer's texts take their real height
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotWatchlistActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
		StubMain.startStream();
	}

	private ActivityController<SnapshotWatchlistActivity> controller;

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
		// the vendor session reports a failed request: quotes go on as snapshots (QuoteManager)
		QuoteManager.getInstance().onRangeChanged(0, 0);
		controller = Robolectric.buildActivity(SnapshotWatchlistActivity.class).create().start().postCreate(null).visible().resume();
		StreamingWatchlistActivityTest.watchlistJob(controller);
	}
}
