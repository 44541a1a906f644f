package com.evvevik.bcm.stocktrading.quote.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.quote.common.listener.QuoteCallback;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.ssl.ShadowSSLCertificateSocketFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubMain;

/**
 * The quote session start behind the trading login, as the login handler's onDisconnect starts
 * it: vendor token and login over HTTP, then the stream socket login and the catalogue.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
public class QuoteManagerTest {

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
	public void vendorLoginThenStreamLoginAndCatalogue() throws Exception {
		assertEquals("success", connect(RuntimeEnvironment.getApplication()));
		assertTrue(BrokerSession.getInstance().isLoggedIn());
		assertFalse(BrokerSession.getInstance().isSnapshotMode());
		TradingSessionFixture.await(() -> LoginSession.getInstance().getLoginResponse() != null, "the catalogue");
		assertNotNull(LoginSession.getInstance().getLoginResponse().getSymbols());
	}

	/**
	 * Logs in to the trading stand-in and opens the trade session (TradingSessionFixture), then
	 * starts the quote session as the login handler's onDisconnect does; returns what QuoteManager
	 * told its callback. Needs the HTTP and stream stand-ins.
	 */
	public static String connect(Context context) throws Exception {
		TradingSessionFixture.logIn(context);
		TradingSessionFixture.openTradeSession();
		final String[] result = new String[1];
		QuoteManager.getInstance().connect(new QuoteCallback() {
			public void onSuccess() {
				result[0] = "success";
			}

			public void onFailure() {
				result[0] = "failure";
			}
		}, SessionConfig.getInstance().getBrokerCode(), context.getPackageName());
		TradingSessionFixture.await(() -> result[0] != null, "the quote session");
		return result[0];
	}
}
