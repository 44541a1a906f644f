package com.evvevik.bcm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.AppTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the trade session after the login reply: SessionManager.sendRequest(account) sends 4002
 * and goes on by itself through 4006, 4500 and 4220 to onDisconnect, with the session open.
 */
@RunWith(AppTestRunner.class)
public class TradeSessionTest {

	@After
	public void tearDown() {
		TradingSessionFixture.close();
	}

	@Test
	public void sendRequestOpensTheTradeSessionOfTheChosenAccount() throws Exception {
		List<String> accounts = TradingSessionFixture.logIn(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("000080012345", "000080012346"), accounts);
		assertFalse(SessionManager.getInstance().isUpdatePending());

		TradingSessionFixture.openTradeSession();

		assertTrue(SessionManager.getInstance().isUpdatePending());
		assertEquals(accounts.get(0), SessionConfig.getInstance().getBrokerCode());
		// the last login time the login-success dialog shows (yyyyMMddHHmmss)
		assertTrue(SessionConfig.getInstance().getAccountNo().matches("\\d{14}"));
		// the order types the Connect OK reply (4006) enables
		assertEquals(new HashSet<String>(Arrays.asList("L", "E", "S", "A", "O")), SessionConfig.getInstance().getSubscribedSymbols());
	}
}
