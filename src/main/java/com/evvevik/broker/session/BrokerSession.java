package com.evvevik.broker.session;

import com.evvevik.core.model.SourceItem;
import com.evvevik.e.registry.TopicSet;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The quote-side session of the vendor login, written by SessionController: the user id the login
 * started with, the payload of the token reply, the values of the login reply and the news
 * sources loaded after it.
 */
public class BrokerSession {

	private static BrokerSession instance = new BrokerSession();

	private String userId = null;
	private String payload = null;

	private int broker = -1;
	private String ip = null;
	private boolean success = false;
	private String user = null;
	private String target = null;
	private boolean loggedIn = false;
	private boolean teletextDisabled = false;

	private ArrayList<SourceItem> sources = null;
	private boolean sourcesLoaded = false;

	private BrokerSession() {
	}

	public static BrokerSession getInstance() {
		return instance;
	}

	/**
	 * Clears the values of the previous login reply and its news sources. The user id and the
	 * token payload stay, as they belong to the login in progress.
	 */
	public synchronized void reset() {
		broker = -1;
		ip = null;
		success = false;
		user = null;
		target = null;
		loggedIn = false;
		sources = null;
		sourcesLoaded = false;
	}

	/**
	 * Marks the values of the login reply as the current session.
	 */
	public synchronized void commit() {
		loggedIn = true;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The user id the login started with, signed into the login request.
	 */
	public String getClientId() {
		return userId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	/**
	 * The payload cut from the token reply, sent as the key of the login request.
	 */
	public String getClientKey() {
		return payload;
	}

	public void setBroker(int broker) {
		this.broker = broker;
	}

	/**
	 * The broker of the login reply, sent as the broker code of the news source request.
	 */
	public int getCode() {
		return broker;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * The user of the login reply, sent as the user of the news source request.
	 */
	public String getToken() {
		return user;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * The module groups of the login replies, as SessionController adds them to TopicSet.
	 */
	public HashSet<String> getGroups() {
		return TopicSet.getInstance().getTopics();
	}

	public void setTeletextDisabled(boolean teletextDisabled) {
		this.teletextDisabled = teletextDisabled;
	}

	public void setSources(ArrayList<SourceItem> sources) {
		this.sources = sources;
	}

	public ArrayList<SourceItem> getNewsSources() {
		return sources;
	}

	public void setSourcesLoaded(boolean sourcesLoaded) {
		this.sourcesLoaded = sourcesLoaded;
	}

	// ---- UI members (snapshot quote screens) ----

	private boolean sessionExpired = false;

	/**
	 * The TGT of the login reply, sent as the tgt of quote requests and quote pages.
	 */
	public String getSessionKey() {
		return target;
	}

	/**
	 * Realtime quotes come with a committed vendor login; anonymous quotes are delayed.
	 */
	public boolean isRealtime() {
		return loggedIn;
	}

	/**
	 * Set when the server reports the quote session as expired; quote requests are then not
	 * sent.
	 */
	public void setSessionExpired(boolean sessionExpired) {
		this.sessionExpired = sessionExpired;
	}

	public boolean isSessionExpired() {
		return sessionExpired;
	}

	// ---- UI members (start, login, common screens) ----

	private int brokerId = -1;
	/** Before any login the app is anonymous, with snapshot quotes. */
	private boolean sessionFlag = true;

	/**
	 * The broker id of the app (R.integer.broker_id), set at start and after each reset.
	 */
	public void setBrokerId(int brokerId) {
		this.brokerId = brokerId;
	}

	public int getBrokerId() {
		return brokerId;
	}

	/**
	 * Set by QuoteManager: true when the quote session runs without the streaming feed (the vendor
	 * login failed or a snapshot error came first), false when the vendor login is ready.
	 */
	public void setSessionFlag(boolean sessionFlag) {
		this.sessionFlag = sessionFlag;
	}

	/**
	 * Quotes come as snapshots over HTTP, not from the streaming channels.
	 */
	public boolean isSnapshotMode() {
		return sessionFlag;
	}

	/**
	 * No streaming channel is in use, so nothing is sent on it (language change).
	 */
	public boolean isOffline() {
		return sessionFlag;
	}

	/**
	 * Without the streaming channels a second login is detected from the trade side, not from a
	 * channel disconnect.
	 */
	public boolean isMultiLogin() {
		return sessionFlag;
	}

	/**
	 * The channels were not opened for this session, so a reset has none to close.
	 */
	public boolean isChannelRetained() {
		return sessionFlag;
	}

	/**
	 * Without a committed vendor login there is no entitlement list to restrict quotes by.
	 */
	public boolean hasAllEntitlements() {
		return !loggedIn;
	}

	/**
	 * The market types (MT_...) granted by the vendor login.
	 */
	public HashSet<String> getEntitlements() {
		return getGroups();
	}

	/**
	 * Ends the quote session: the login reply values are cleared and quotes go back to the
	 * anonymous snapshots of the start.
	 */
	public synchronized void clear() {
		reset();
		sessionFlag = true;
	}

	public void resetSession() {
		clear();
	}

	// ---- UI members (quote session start, market info) ----

	/**
	 * The (numeric) vendor user of the login reply, sent as the login id of the streaming channel
	 * login together with the TGT of the same reply.
	 */
	public int getLoginId() {
		return Integer.parseInt(user);
	}

	/**
	 * The TGT of the login reply as a number, sent as the access token of the streaming channel
	 * login.
	 */
	public int getAccessToken() {
		return Integer.parseInt(target);
	}

	/**
	 * MT_TELETEXT is not granted, so no stock tables or server watchlists are requested.
	 */
	public boolean isStockDataDisabled() {
		return teletextDisabled;
	}

	// ---- UI members (IPO, fund transfer index bars) ----

	/**
	 * No quote source is in use: neither the HTTP snapshot session nor a committed vendor login
	 * for the streaming channels, so the index bar sends no quote request.
	 */
	public boolean isQuoteDisabled() {
		return !sessionFlag && !loggedIn;
	}
}
