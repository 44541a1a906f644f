package com.evvevik.bcm.auth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.evvevik.bcm.auth.listener.AccountListener;
import com.evvevik.bcm.auth.listener.QuoteListener;
import com.evvevik.bcm.auth.listener.SessionListener;
import com.evvevik.bcm.auth.listener.SubscriptionListener;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.message.ConnectResponse;
import com.evvevik.bcm.response.ResultResponse;
import com.evvevik.bcm.response.StatementResponse;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.util.DeviceIdentifier;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubMain;
import stubs.trading.TradingServer;
import stubs.trading.TradingState;

/**
 * Test support for the jobs behind the trading login: starts the trading stand-in once and brings
 * the app's trading session to the state the login reply leaves, through SessionManager,
 * AuthManager and the stand-in. For Robolectric tests: the app's Main binds the configs, and the
 * socket threads call the listeners directly while UI listeners post to the main looper, so
 * {@link #await} runs the main looper while it waits. The test class needs
 * {@code @Config(shadows = ShadowSSLCertificateSocketFactory.class)} (com.evvevik.net.ssl) for the
 * app's TLS socket, and the JVM -Djdk.net.hosts.file=stubs/hosts (surefire's argLine has it).
 * <pre>
 * TradingSessionFixture.logIn(context);                       // onPrompt reached, accounts in SessionConfig
 * String account = TradingSessionFixture.openTradeSession();   // 4002 ... onDisconnect, isUpdatePending()
 * ... run the job, TradingSessionFixture.await(() -&gt; ..., "what"), read TradingSessionFixture.state() ...
 * TradingSessionFixture.close();                              // in @After
 * </pre>
 */
public final class TradingSessionFixture {

	/** The stand-in's login id (StubMain.tradingState()). */
	public static final String LOGIN_ID = "demo01";
	/** The password typed at login; the stand-in cannot check it (it only gets the PIN token). */
	public static final String PASSWORD = "123456";
	/** Name of the device as typed on the registration screen. */
	public static final String DEVICE_NAME = "Robolectric";
	/** What each step may take. */
	public static final long TIMEOUT_MILLIS = 20000;

	/**
	 * Where SessionManager.onQuoteUpdate would put the token from encryptPin. encryptPin needs
	 * com.auth.token.TokenGenerator, whose hidden strings are not in the tree, so its class fails
	 * to load; this is the one login step the fixture does not run.
	 */
	static final String PIN_TOKEN_PLACEHOLDER = "NO-PIN-TOKEN";

	/** Key of the fixture's listeners; SessionManager uses 1, the login screens 17, 23 and 72. */
	private static final byte KEY = (byte) 9;

	private static TradingState state;
	private static Events events;

	private TradingSessionFixture() {
	}

	/**
	 * The stand-in's state, shared with its connections (lock on it while reading). Starts the
	 * trading stand-in at server.example:8000 (stubs/hosts) with StubMain.startTrading() on first
	 * use; it runs until the JVM ends.
	 */
	public static synchronized TradingState state() throws Exception {
		if (state == null) {
			state = StubMain.startTrading().getState();
		}
		return state;
	}

	/**
	 * Brings the trading login up to its reply: registers this device for {@link #LOGIN_ID}
	 * (AuthManager.initialize, 4804, as MobileRegistrationActivity does), then logs in with
	 * SessionManager.login (handshake, 4007, 4802) and sends the login request 4803 with the app's
	 * AuthManager.sendOrder in place of SessionManager.onQuoteUpdate, with a placeholder PIN token;
	 * the reply goes to SessionManager.onIndexUpdate, which stores the accounts in SessionConfig
	 * and calls onPrompt. Returns the accounts (SessionConfig.getSymbolList()).
	 */
	public static List<String> logIn(Context context) throws Exception {
		state();
		String caCert = context.getString(R.string.ca_cert_name);
		boolean verify = context.getResources().getBoolean(R.bool.force_cert_verification);
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		// The date of birth as the registration screen sends it (yyyyMM).
		String dateOfBirth;
		synchronized (state) {
			dateOfBirth = state.users.get(LOGIN_ID).dob;
		}

		// The device: Robolectric's phone has no IMEI and no ANDROID_ID, and DeviceIdentifier
		// (IMEI, else ANDROID_ID) needs one of them.
		if (DeviceIdentifier.fromDeviceId(context) == null)
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");

		// Registration, as MobileRegistrationActivity starts it; the reply closes the socket.
		final ResultResponse[] registered = new ResultResponse[1];
		AuthManager.getInstance().addAccountHandler(KEY, new AccountListener() {
			public void onAccountUpdate(ResultResponse account) {
				registered[0] = account;
			}
		});
		try {
			AuthManager.getInstance().initialize(context, caCert, LOGIN_ID, dateOfBirth, DEVICE_NAME, version, verify, verify);
			await(() -> registered[0] != null && !SocketConnection.getInstance().isConnected(), "the registration reply (4804)");
		} finally {
			AuthManager.getInstance().removeAccountHandler(KEY);
		}
		if (!"900000".equals(registered[0].getMessage()))
			throw new AssertionError("registration refused: " + registered[0].getMessage());

		// The login, as LoginFormHandler starts it. The client IP comes from the vendor's time
		// service before this step; the loopback address stands for it here.
		events = new Events();
		SessionManager.getInstance().addListener(KEY, events);
		LoginRequestStep step = new LoginRequestStep();
		AuthManager.getInstance().addSubscriptionHandler(KEY, step);
		SessionManager.getInstance().login(context, caCert, LOGIN_ID, PASSWORD, version, verify, verify,
				InetAddress.getLoopbackAddress().getHostAddress());
		await(() -> events.has("prompt"), "the login reply (4803)");
		return SessionConfig.getInstance().getSymbolList();
	}

	/**
	 * Opens the trade session for the first account of the login reply, as the login screens do:
	 * SessionManager.sendRequest(account) (4002, then 4006, 4500, 4220) until onDisconnect.
	 * Call after {@link #logIn}. Returns the account (12 digits, as SessionConfig holds it).
	 */
	public static String openTradeSession() throws Exception {
		String account = SessionConfig.getInstance().getSymbolList().get(0);
		SessionManager.getInstance().sendRequest(account);
		await(() -> events.has("disconnect"), "the trade session (4002 ... 4216, onDisconnect)");
		return account;
	}

	/** What the fixture's SessionListener got so far, e.g. "prompt 900001 true", "disconnect". */
	public static List<String> sessionEvents() {
		return events == null ? new ArrayList<String>() : events.list();
	}

	/**
	 * Runs the main looper until done holds; fails after {@link #TIMEOUT_MILLIS}, or at once when
	 * the session reports an error. Call on the test's (main) thread.
	 */
	public static void await(BooleanSupplier done, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				break;
			String error = events == null ? null : events.error();
			if (error != null)
				throw new AssertionError("session error while waiting for " + what + ": " + error);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; session events " + sessionEvents());
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs out and disconnects as BaseActivity.clearAllSessions does for the trading side, and
	 * removes the fixture's listeners, so the next test starts clean.
	 */
	public static void close() {
		AuthManager.getInstance().removeSubscriptionHandler(KEY);
		AuthManager.getInstance().removeQuoteHandler(KEY);
		SessionManager.getInstance().removeListener(KEY);
		IdleTimer.getInstance().stop();
		SessionManager.getInstance().clearUpdatePending();
		SocketConnection.getInstance().disconnect();
		SessionManager.getInstance().logout();
		SessionConfig.getInstance().reset();
		events = null;
	}

	/**
	 * The login steps after the public key, in place of SessionManager's: on 4007 it takes the
	 * 4802 reply away from SessionManager.onQuoteUpdate, then does what onQuoteUpdate does but
	 * encryptPin.
	 */
	private static class LoginRequestStep implements SubscriptionListener, QuoteListener {
		private String keyId;

		/**
		 * Runs on the reader thread after SessionManager.onSubscriptionEvent (AuthManager's
		 * ConcurrentHashMap visits Byte keys 0-15 in order, SessionManager is 1), which has just
		 * sent 4802 and registered for its reply; that reply is read by this same thread after
		 * this returns.
		 */
		public void onSubscriptionEvent(ConnectResponse response) {
			AuthManager.getInstance().removeSubscriptionHandler(KEY);
			if ("900000".equals(response.getCode())) {
				keyId = response.getTimestamp();
				AuthManager.getInstance().removeQuoteHandler((byte) 1);
				AuthManager.getInstance().addQuoteHandler(KEY, this);
			}
		}

		/** SessionManager.onQuoteUpdate with the placeholder token for encryptPin's. */
		public void onQuoteUpdate(StatementResponse message) {
			IdleTimer.getInstance().stop();
			AuthManager.getInstance().removeQuoteHandler(KEY);
			if (!"900000".equals(message.getDate())) {
				events.add("warning " + message.getDate());
				return;
			}
			AuthManager.getInstance().addIndexHandler((byte) 1, SessionManager.getInstance());
			try {
				AuthManager.getInstance().sendOrder(SessionManager.getInstance().getAccountNumber(), PASSWORD,
						SessionManager.getInstance().getMacKey(), PIN_TOKEN_PLACEHOLDER,
						SessionManager.getInstance().getSessionKey(), keyId,
						SessionConfig.getInstance().getLastError(), message.getAmount());
				IdleTimer.getInstance().start(SessionManager.getInstance());
			} catch (Exception e) {
				events.add("warning " + e);
			}
		}
	}

	/** Records what SessionManager tells its listeners. */
	private static class Events implements SessionListener {
		private final List<String> list = new ArrayList<String>();

		synchronized void add(String event) {
			list.add(event);
		}

		synchronized List<String> list() {
			return new ArrayList<String>(list);
		}

		synchronized boolean has(String kind) {
			for (String event : list)
				if (event.equals(kind) || event.startsWith(kind + " "))
					return true;
			return false;
		}

		/** The first event that ends the session with an error, or null. */
		synchronized String error() {
			for (String event : list)
				if (event.startsWith("notice") || event.startsWith("warning") || event.startsWith("timeout")
						|| event.startsWith("logout") || event.startsWith("failure"))
					return event;
			return null;
		}

		public void onNotice(String message) {
			add("notice " + message);
		}

		public void onPrompt(String message, boolean mandatory) {
			add("prompt " + message + " " + mandatory);
		}

		public void onDisconnect() {
			add("disconnect");
		}

		public void onWarning(String message) {
			add("warning " + message);
		}

		public void onTimeout() {
			add("timeout");
		}

		public void onLogout(String message) {
			add("logout " + message);
		}

		public void onFailure(String message) {
			add("failure " + message);
		}
	}
}
