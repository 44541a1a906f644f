/*
 * Process-wide holder of the current session's state: key material, identity and account strings,
 * symbol lists, a quote map, subscribed symbols and status flags. These are read and written
 * through plain accessors with no locking. Collection setters copy contents into lists and sets
 * this object owns, and their getters return those same live collections, so changes made by
 * callers alter session state. reset() clears per-session data for a new login.
 */
package com.evvevik.bcm.session.core;

import com.evvevik.bcm.model.TransactionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SessionConfig 
{
	private static SessionConfig instance = new SessionConfig();
	
	private byte[] keyBytes = null;
	private byte[] ivBytes = null;
	private byte[] sessionKeyBytes = null;
	
	private ArrayList<String> symbolList = new ArrayList<String>();
	private HashMap<String,TransactionRecord> quoteMap = new HashMap<String,TransactionRecord>();
	
	private boolean loggedIn = false;
	/**
	 * -1 marks no session; ClockManager appends this value to its marker string.
	 */
	private int sessionId = -1;
	private String userId = null;
	private String brokerCode = null;
	private String defaultPassword = "CHANGE_ME";
	private String accountNo = null;
	private String tradingCode = null;
	private String clientName = null;
	/**
	 * Stays -1 until a heartbeat time is set.
	 */
	private long lastHeartbeat = -1;
	private String lastMessage = null;
	private String lastError = null;
	
	private ArrayList<String> symbolNames = null;
	
	private boolean connected = false;
	
	private HashSet<String> subscribedSymbols = new HashSet<String>();
	
	public static SessionConfig getInstance()
	{
		return instance;
	}
	
	public void setSessionId(int sessionId) 
	{
		this.sessionId = sessionId;
	}

	public void setLastHeartbeat(long lastHeartbeat) 
	{
		this.lastHeartbeat = lastHeartbeat;
	}

	public void setUserId(String userId) 
	{
		this.userId = userId;
	}

	/**
	 * A null list makes addAll throw NullPointerException, which is swallowed, so the list is left
	 * cleared and empty.
	 */
	public void setSymbolList(ArrayList<String> symbolList) 
	{
		this.symbolList.clear();
		try{this.symbolList.addAll(symbolList);}
		catch(Exception e){}
	}

	/**
	 * Same pattern: a null map leaves quoteMap empty instead of throwing.
	 */
	public void setQuoteMap(HashMap<String, TransactionRecord> quoteMap) 
	{
		this.quoteMap.clear();
		try{this.quoteMap.putAll(quoteMap);}
		catch(Exception e){}
	}

	/**
	 * There is no catch here, so a null set clears the current set and then throws
	 * NullPointerException.
	 */
	public void setSubscribedSymbols(HashSet<String> subscribedSymbols) 
	{
		this.subscribedSymbols.clear();
		this.subscribedSymbols.addAll(subscribedSymbols);
	}

	public void setConnected(boolean connected) 
	{
		this.connected = connected;
	}

	public void setLoggedIn(boolean loggedIn) 
	{
		this.loggedIn = loggedIn;
	}

	public void setKeyBytes(byte[] keyBytes) 
	{
		this.keyBytes = keyBytes;
	}

	/**
	 * Keeps keyBytes, ivBytes, sessionKeyBytes, symbolNames, connected and defaultPassword; every
	 * other field returns to its initial value.
	 */
	public void reset()
	{
		subscribedSymbols.clear();
		symbolList.clear();
		quoteMap.clear();
		
		loggedIn = false;
		sessionId = -1;
		brokerCode = null;
		accountNo = null;
		tradingCode = null;
		clientName = null;
		lastHeartbeat = -1;
		lastMessage = null;
		lastError = null;
		
		userId = null;
	}
	
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	/**
	 * Stores the caller's list itself, unlike setSymbolList, which copies the contents.
	 */
	public void setSymbolNames(ArrayList<String> symbolNames) {
		this.symbolNames = symbolNames;
	}

	public void setIvBytes(byte[] ivBytes) {
		this.ivBytes = ivBytes;
	}

	public String getUserId() {
		return userId;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	public void setSessionKeyBytes(byte[] sessionKeyBytes) {
		this.sessionKeyBytes = sessionKeyBytes;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	/**
	 * ClockManager reads this when it builds its marker from the MAIN record.
	 */
	public int getSessionId() {
		return sessionId;
	}

	public void setTradingCode(String tradingCode) {
		this.tradingCode = tradingCode;
	}

	public String getDefaultPassword() {
		return defaultPassword;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getLastError() {
		return lastError;
	}

	public void setBrokerCode(String brokerCode) {
		this.brokerCode = brokerCode;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getTradingCode() {
		return tradingCode;
	}

	public byte[] getKeyBytes() {
		return keyBytes;
	}

	public byte[] getIvBytes() {
		return ivBytes;
	}

	public byte[] getSessionKeyBytes() {
		return sessionKeyBytes;
	}

	public ArrayList<String> getSymbolList() {
		return symbolList;
	}

	public String getBrokerCode() {
		return brokerCode;
	}

	public ArrayList<String> getSymbolNames() {
		return symbolNames;
	}

	public boolean isConnected() {
		return connected;
	}

	public HashSet<String> getSubscribedSymbols() {
		return subscribedSymbols;
	}
}
