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
}
