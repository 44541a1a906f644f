package com.evvevik.bcm.auth;

import android.content.Context;

import com.evvevik.bcm.auth.listener.AccountListener;
import com.evvevik.bcm.auth.listener.AlertListener;
import com.evvevik.bcm.auth.listener.BalanceListener;
import com.evvevik.bcm.auth.listener.ConnectionListener;
import com.evvevik.bcm.auth.listener.IndexListener;
import com.evvevik.bcm.auth.listener.MarketDepthListener;
import com.evvevik.bcm.auth.listener.MessageListener;
import com.evvevik.bcm.auth.listener.NewsListener;
import com.evvevik.bcm.auth.listener.PriceListener;
import com.evvevik.bcm.auth.listener.QuoteListener;
import com.evvevik.bcm.auth.listener.ReportListener;
import com.evvevik.bcm.auth.listener.SubscriptionListener;
import com.evvevik.bcm.auth.listener.TradeListener;
import com.evvevik.bcm.request2.AccountRequest;
import com.evvevik.bcm.request2.ChangePasswordRequest;
import com.evvevik.bcm.request2.DeviceInfoRequest;
import com.evvevik.bcm.request2.HeartbeatRequest;
import com.evvevik.bcm.request2.LoginRequest;
import com.evvevik.bcm.request2.SignedOrderRequest;
import com.evvevik.bcm.request2.TransactionRequest;
import com.evvevik.bcm.request2.VersionRequest;
import com.evvevik.bcm.response.AccountDetailResponse;
import com.evvevik.bcm.response.AccountListResponse;
import com.evvevik.bcm.response.AlertEvent;
import com.evvevik.bcm.response.ContactResponse;
import com.evvevik.bcm.response.ItemResponse;
import com.evvevik.bcm.response.LogoutEvent;
import com.evvevik.bcm.response.NoticeResponse;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.response.ResultResponse;
import com.evvevik.bcm.response.StatementResponse;
import com.evvevik.bcm.response.TokenResponse;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.message.response.ValidateRegResponse;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.net.stream.PacketWriter;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.message.ChunkBytes;
import com.evvevik.bcm.message.ConnectRequest;
import com.evvevik.bcm.message.ConnectResponse;
import com.evvevik.bcm.message.KeyBytes;
import com.evvevik.bcm.util.CharSubstitution;
import com.evvevik.bcm.util.ClearableText;
import com.evvevik.bcm.util.DeviceIdentifier;
import com.evvevik.bcm.util.MessageLog;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.crypto.blowfish.BlowfishCrypto;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthManager implements MessageListener, ConnectionListener, FinishedListener {

	private static AuthManager instance = new AuthManager();
	
	private AuthManager() {
		dataHandlers = new ConcurrentHashMap<Byte, PriceListener>();
		quoteHandlers = new ConcurrentHashMap<Byte, QuoteListener>();
		accountHandlers = new ConcurrentHashMap<Byte, AccountListener>();
		indexHandlers = new ConcurrentHashMap<Byte, IndexListener>();
		statusHandlers = new ConcurrentHashMap<Byte, ReportListener>();
		marketDepthHandlers = new ConcurrentHashMap<Byte, MarketDepthListener>();
		messageHandlers = new ConcurrentHashMap<Byte, TradeListener>();
		alertHandlers = new ConcurrentHashMap<Byte, AlertListener>();
		newsHandlers = new ConcurrentHashMap<Byte, NewsListener>();
		balanceHandlers = new ConcurrentHashMap<Byte, BalanceListener>();
		subscriptionHandlers = new ConcurrentHashMap<Byte, SubscriptionListener>();
	}
	
	private ConcurrentHashMap<Byte, QuoteListener> quoteHandlers = null;
	private ConcurrentHashMap<Byte, AccountListener> accountHandlers =null;
	private ConcurrentHashMap<Byte, IndexListener> indexHandlers =null;
	private ConcurrentHashMap<Byte, ReportListener> statusHandlers =null;
	private ConcurrentHashMap<Byte, MarketDepthListener> marketDepthHandlers =null;
	private ConcurrentHashMap<Byte, TradeListener> messageHandlers = null;
	private ConcurrentHashMap<Byte, AlertListener> alertHandlers = null;
	private ConcurrentHashMap<Byte, NewsListener> newsHandlers = null;
	private ConcurrentHashMap<Byte, PriceListener> dataHandlers = null;
	private ConcurrentHashMap<Byte, BalanceListener> balanceHandlers = null;
	private ConcurrentHashMap<Byte, SubscriptionListener> subscriptionHandlers = null;
	
	private ClearableText userNameBytes = null;
	private ClearableText passwordBytes = null;
	private ClearableText deviceKeyBytes = null;
	private ClearableText sessionKeyBytes = null;
	private ClearableText tokenBytes = null;

	private final ExecutorService writerExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Unregisters the news listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeNewsHandler(byte id) {
		newsHandlers.remove(Byte.valueOf(id));
	}
	
	/**
	 * Unregisters the data listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void unregisterDataHandler(byte id) {
		dataHandlers.remove(Byte.valueOf(id));
	}
	
	/**
	 * Unregisters the market depth listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeMarketDepthHandler(byte id) {
		marketDepthHandlers.remove(Byte.valueOf(id));
	}
	
	/**
	 * Unregisters the account listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeAccountHandler(byte id) {
		accountHandlers.remove(Byte.valueOf(id));
	}

	/**
	 * Unregisters the status listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeStatusHandler(byte id) {
		statusHandlers.remove(Byte.valueOf(id));
	}

	/**
	 * Unregisters the quote listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeQuoteHandler(byte id) {
		quoteHandlers.remove(Byte.valueOf(id));
	}

	/**
	 * Unregisters the message listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeMessageHandler(byte id) {
		messageHandlers.remove(Byte.valueOf(id));
	}

	/**
	 * Unregisters the alert listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void unregisterAlertHandler(byte id) {
		alertHandlers.remove(Byte.valueOf(id));
	}

	/**
	 * Unregisters the balance listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeBalanceHandler(byte id) {
		balanceHandlers.remove(Byte.valueOf(id));
	}

	/**
	 * Unregisters the subscription listener identified by the given identifier.
	 * 
	 * @param id  the id.
	 */
	public void removeSubscriptionHandler(byte id) {
		subscriptionHandlers.remove(Byte.valueOf(id));
	}
	
	/**
	 * Sends the packet
	 * 
	 * @param request the packet to be sent
	 */
	private synchronized void sendRequest(OutgoingRequest request) throws LibraryNotLoadedException {
		
		if (SocketConnection.getInstance().isConnected()) {
			
			try {
				
				MessageLog.log("EMSAuthManager", request.toString());
			
				byte[] packetBytes = request.toBytes();
				byte[] cipherText = BlowfishCrypto.encrypt(packetBytes, 
						SessionConfig.getInstance().getKeyBytes(),
						SessionConfig.getInstance().getIvBytes());
				
				PacketWriter writer = new PacketWriter(SocketConnection.getInstance().getOutputStream(), cipherText);
				
				writerExecutor.execute(writer);
				
				storeSessionKey(cipherText);
			} catch (Exception ex) {
				throw (LibraryNotLoadedException) new LibraryNotLoadedException().initCause(ex);
			}
		}
	}
	
	
	
	/**
	 * Stores the last 8 bytes of the given packet as the next IV.
	 * 
	 * @param messageBytes the packet containing the key
	 */
	private void storeSessionKey(byte[] messageBytes) {
		
		byte[] sessionKeyBytes = new byte[8];
		System.arraycopy(messageBytes, messageBytes.length - 8, sessionKeyBytes, 0, 8);
		SessionConfig.getInstance().setIvBytes(sessionKeyBytes);
	}

	/**
	 * Gets the singleton instance of the <em>AuthManager</em> class.
	 * 
	 * @return the singleton instance.
	 */
	public static final AuthManager getInstance() {
		return instance;
	}

	/**
	 * Sends the login request
	 */
	private void registerSession() throws LibraryNotLoadedException {
		
		LoginRequest auth = new LoginRequest(sessionKeyBytes.toString(),
				userNameBytes.toString(), passwordBytes.toString(),
				deviceKeyBytes.toString(), tokenBytes.toString());
		
		sendRequest(auth);
		
		IdleTimer.getInstance().start(this);
	}

	@Override
	public void onConnected() {
		
		IdleTimer.getInstance().stop();
		
		SocketConnection.getInstance().unregisterListener((byte) 2);
		EventDispatcher.getInstance().register((byte) 2, this);
		
		try {
			EventDispatcher.getInstance().sendHeartbeat();
			IdleTimer.getInstance().start(this);
		} catch (Exception ex) {
			onFinished();
		}
	}
	
	/**
	 * Registers the credential information so that it can be used later
	 * for logging in to the EMS server.
	 * 
	 * @param userName the user name
	 * @param password the password
	 * @param deviceKey the device key
	 */
	public void initialize(Context context, String address, String userName, String password, 
			String deviceKey, String token, boolean usePrivateKey, boolean useTestCert) throws Exception {
		
		SocketConnection.getInstance().registerListener((byte) 2, this);
		
		this.userNameBytes = new ClearableText(userName.getBytes());
		this.passwordBytes = new ClearableText(password.getBytes());
		this.sessionKeyBytes = new ClearableText(deviceKey.getBytes());
		this.deviceKeyBytes = DeviceIdentifier.fromDeviceId(context);
		
		if (deviceKeyBytes == null)
			throw new Exception();
		
		this.tokenBytes = new ClearableText(token.getBytes());
		
		SocketConnection.getInstance().connect(context, address, usePrivateKey, useTestCert);
		
		IdleTimer.getInstance().start(this);
	}

	/**
	 * Stores the session id and continues with the login
	 * on the socket connection.
	 * 
	 * @param key the key bytes.
	 */
	@Override
	public void onServerMessage(KeyBytes key) {
		
		/*
		 * Store the session id.
		 */
		
		SessionConfig.getInstance().setSessionId(
				(new BigInteger(1, key.getData())).intValue());
		
		IdleTimer.getInstance().stop();
		
		/*
		 * Continue with the login to the EMS server.
		 */

		EventDispatcher.getInstance().unregister((byte) 2);
		
		try {
			SocketConnection.getInstance().startReader();
			registerSession();
		} catch (Exception ex) {
			onFinished();
		}
	}
	
	/**
	 * Derives the session keys from the given data and passes
	 * them on to the <em>EventDispatcher</em>.
	 * 
	 * @param chunk  the chunk.
	 */
	@Override
	public void onServerNotice(ChunkBytes chunk) {

		try {
		
			IdleTimer.getInstance().stop();
			
			byte[] temp = CharSubstitution.substitute(chunk.getData());
			SessionConfig.getInstance().setKeyBytes(temp);
			SessionConfig.getInstance().setIvBytes(temp);
			SessionConfig.getInstance().setSessionKeyBytes(temp);
			
			EventDispatcher.getInstance().sendLogin(temp);
			
			IdleTimer.getInstance().start(this);
		} catch (Exception ex) {
			onFinished();
		}
	}
	
	/**
	 * Clears the security information
	 */
	public final void close() {
		
		if (userNameBytes != null)
			userNameBytes.clear();

		if (passwordBytes != null)
			passwordBytes.clear();
		
		if (deviceKeyBytes != null)
			deviceKeyBytes.clear();
		
		if (sessionKeyBytes != null)
			sessionKeyBytes.clear();
		
		if (tokenBytes != null)
			tokenBytes.clear();
		
		userNameBytes = null;
		passwordBytes = null;
		deviceKeyBytes = null;
		sessionKeyBytes = null;
		tokenBytes = null;
		
	}

	/**
	 * Sends an <em>AccountRequest</em>.
	 */
	public void sendMessage(
	        TransactionRecord recordId, String accountNumber, String otpMessage) throws LibraryNotLoadedException {
	    sendRequest(new AccountRequest(recordId, accountNumber, otpMessage));
	}

	/**
	 * Sends a <em>TransactionRequest</em> without a flag.
	 */
	public void sendOrder(
	        String stockCode, String stockMarket, String quantity,
	        String price, String otp, String transactionPin,
	        String accountCode, String operation) throws LibraryNotLoadedException {
	    sendRequest(new TransactionRequest(stockCode, stockMarket, quantity,
	                price, otp, transactionPin, accountCode, false, null, operation));
	}

	/**
	 * Sends a <em>TransactionRequest</em> with a flag.
	 */
	public void sendOrderWithFlag(
	        String stockCode, String stockMarket, String quantity,
	        String price, String otp, String transactionPin,
	        String accountCode, String myflag, String operation) throws LibraryNotLoadedException {
	    sendRequest(new TransactionRequest(stockCode, stockMarket, quantity,
	                price, otp, transactionPin, accountCode, true, myflag, operation));
	}

	/**
	 * Sends a <em>VersionRequest</em> for "MOT". The first argument is not sent.
	 */
	public void sendMotQuery(
	        String login_id, String user_id, String user_password,
	        String user_transaction_pin, String user_newPassword,
	        String user_confirmPassword, String user_otp_pin,
	        String user_ip, String user_deviceType) throws LibraryNotLoadedException {
	    sendRequest(new VersionRequest("MOT", user_id, user_password,
	                user_transaction_pin, user_newPassword, user_confirmPassword,
	                user_otp_pin, user_ip, user_deviceType));
	}

	/**
	 * Sends a <em>SignedOrderRequest</em> for "MOT". The operation code is not sent.
	 */
	public void sendMotUpdate(
	        String operationCode, String loginId, String userId,
	        String password, String pin, String approvalCode,
	        String newPassword, String confirmPassword, String phoneNo) throws LibraryNotLoadedException {
	    sendRequest(new SignedOrderRequest("MOT", loginId, userId,
	                password, pin, approvalCode, newPassword, confirmPassword, phoneNo));
	}

	/**
	 * Sends the heartbeat packet
	 */
	public void sendHeartbeat() throws LibraryNotLoadedException {
		sendRequest(new HeartbeatRequest());
	}
	
	/**
	 * Sends a <em>DeviceInfoRequest</em>.
	 */
	public void sendPing() throws LibraryNotLoadedException {
		sendRequest(new DeviceInfoRequest());
	}
	
	/**
	 * Sends a <em>ChangePasswordRequest</em> built from the session data.
	 */
	public void sendDeviceInfo() throws LibraryNotLoadedException {
		sendRequest(new ChangePasswordRequest(SessionManager.getInstance().getMacKey(),
				SessionManager.getInstance().getAccountNumber(), 
				SessionManager.getInstance().getSessionKey()));
	}
	
	/**
	 * Sends the sync request
	 */
	public void sendSyncRequest() throws LibraryNotLoadedException {
		sendRequest(new ConnectRequest());
	}

	/**
	 * Dispatches a <em>ConnectResponse</em> packet to all registered subscription listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchConnectResponse(ConnectResponse response) {

		if (subscriptionHandlers != null) {
			for (SubscriptionListener listener : subscriptionHandlers.values()) {
				listener.onSubscriptionEvent(response);
			}
		}
	}
	
	/**
	 * Dispatches a <em>ResultResponse</em> packet to all registered account listeners
	 * and then disconnects.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchResult(ResultResponse response) {
		
		IdleTimer.getInstance().stop();
		
		if (accountHandlers != null) {
			for (AccountListener listener : accountHandlers.values()) {
				listener.onAccountUpdate(response);
			}
		}
		
		SocketConnection.getInstance().disconnect();
	}

	/**
	 * Dispatches a <em>LogoutEvent</em> packet to all registered message listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchLogout(LogoutEvent response) {
		
		if (messageHandlers != null) {
			for (TradeListener listener : messageHandlers.values()) {
				listener.onOrderStatus(response);
			}
		}
	}

	/**
	 * Dispatches a <em>TokenResponse</em> packet to all registered data listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchToken(TokenResponse response) {
		
		if (dataHandlers != null) {
			for (PriceListener listener : dataHandlers.values()) {
				listener.onPriceUpdate(response);
			}
		}
	}

	/**
	 * Dispatches an <em>AccountListResponse</em> packet to all registered market depth listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchAccountList(AccountListResponse response) {

		if (marketDepthHandlers != null) {
			for (MarketDepthListener listener : marketDepthHandlers.values()) {
				listener.onMarketDepth(response);
			}
		}
	}
	
	/**
	 * Dispatches an <em>ItemResponse</em> packet to all registered message
	 * listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchItem(ItemResponse response) {
		
		if (messageHandlers != null) {
			for (TradeListener listener : messageHandlers.values()) {
				listener.onTradeReport(response);
			}
		}
	}
	
	/**
	 * Dispatches a <em>ContactResponse</em> packet to all registered news
	 * listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchContact(ContactResponse response) {
		
		if (newsHandlers != null) {
			for (NewsListener listener : newsHandlers.values()) {
				listener.onNewsItem(response);
			}
		}
	}
	
	/**
	 * Dispatches an <em>AccountDetailResponse</em> packet to all registered index listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchAccountDetail(AccountDetailResponse response) {
		
		if (indexHandlers != null) {
			for (IndexListener listener : indexHandlers.values()) {
				listener.onIndexUpdate(response);
			}
		}
	}

	/**
	 * Dispatches a <em>NoticeResponse</em> packet to all registered message listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchNotice(NoticeResponse response) {
		
		if (messageHandlers != null) {
			for (TradeListener listener : messageHandlers.values()) {
				listener.onChartData(response);
			}
		}
	}

	/**
	 * Dispatches an <em>AlertEvent</em> packet to all registered balance listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchAlert(AlertEvent response) {
		
		if (balanceHandlers != null) {
			for (BalanceListener listener : balanceHandlers.values()) {
				listener.onBalanceUpdate(response);
			}
		}
	}

	/**
	 * Dispatches a <em>StatementResponse</em> packet to all registered quote listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchStatement(StatementResponse response) {
		
		if (quoteHandlers != null) {
			for (QuoteListener listener : quoteHandlers.values()) {
				listener.onQuoteUpdate(response);
			}
		}
	}

	/**
	 * Dispatches a <em>ProfileResponse</em> packet to all registered alert listeners.
	 * 
	 * @param response the response packet.
	 */
	public synchronized void dispatchProfile(ProfileResponse response) {
		
		if (alertHandlers != null) {
			for (AlertListener listener : alertHandlers.values()) {
				listener.onAlertUpdate(response);
			}
		}
	}
	
	public synchronized void dispatchValidateRegResponse(ValidateRegResponse response) {
		if (statusHandlers != null) {
			for (ReportListener listener : statusHandlers.values()) {
				listener.onAccountUpdate(response);
			}
		}
	}
	
	public void addQuoteHandler(byte id, QuoteListener listener) {
		quoteHandlers.put(id, listener);
	}
	
	public void addAccountHandler(byte id, AccountListener listener) {
	    accountHandlers.put(id, listener);
	}
	
	public void addStatusHandler(byte id, ReportListener listener) {
		statusHandlers.put(id, listener);
	}
	
	public void addDataHandler(byte id, PriceListener listener) {
	    dataHandlers.put(id, listener);
	}
	
	public void addMarketDepthHandler(byte id, MarketDepthListener listener) {
	    marketDepthHandlers.put(id, listener);
	}

	public void addMessageHandler(byte id, TradeListener listener) {
		messageHandlers.put(id, listener);
	}

	@Override
	public void onError(Exception error) { }

	@Override
	public void onFinished() {
		SessionManager.getInstance().onFinished();
	}

	public void addNewsHandler(byte id, NewsListener listener) {
	    newsHandlers.put(id, listener);
	}
	
	public void addSubscriptionHandler(byte id, SubscriptionListener listener) {
	    subscriptionHandlers.put(id, listener);
	}
	
	public void addIndexHandler(byte id, IndexListener listener) {
	    indexHandlers.put(id, listener);
	}
	
	public void addBalanceHandler(byte id, BalanceListener listener) {
	    balanceHandlers.put(id, listener);
	}

	public void addAlertHandler(byte id, AlertListener listener) {
	    alertHandlers.put(id, listener);
	}
}
