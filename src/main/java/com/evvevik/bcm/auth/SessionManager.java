/*
 * Runs a singleton client login handshake. The login methods store credentials as clearable text,
 * register under key 1 with the socket connection and connect. Most server callbacks then drop
 * their own handler, register the next one, send the next request and restart the idle timer.
 * Through the event dispatcher and auth manager, a session id and key bytes are stored, then a key
 * response and a statement response whose amount seeds the PIN token lead to the order request; an
 * accepted account-detail response prompts listeners. A second chain started by sendRequest runs
 * quote, beneficiary, schedule and confirmation callbacks through the message dispatcher.
 * Credentials and flags are shared instance state, cleared on error reports, rejection, close and
 * logout, and byte-keyed session listeners receive each outcome.
 */
package com.evvevik.bcm.auth;

import android.content.Context;

import com.auth.token.TokenGenerator;
import com.b.a.cipher.CodedException;
import com.evvevik.bcm.auth.listener.ConnectionListener;
import com.evvevik.bcm.auth.listener.IndexListener;
import com.evvevik.bcm.auth.listener.MessageListener;
import com.evvevik.bcm.auth.listener.SessionListener;
import com.evvevik.bcm.auth.listener.SubscriptionListener;
import com.evvevik.bcm.message.ChunkBytes;
import com.evvevik.bcm.message.ConnectResponse;
import com.evvevik.bcm.message.KeyBytes;
import com.evvevik.bcm.response.AccountDetailResponse;
import com.evvevik.bcm.response.StatementResponse;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.dispatch2.RequestIdGenerator;
import com.evvevik.bcm.listener2.BeneficiaryListener;
import com.evvevik.bcm.listener2.ConfirmationOrderListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.QuoteListener;
import com.evvevik.bcm.listener2.ScheduleListener;
import com.evvevik.bcm.order.model.CountRecord;
import com.evvevik.bcm.order.model.FlagSetRecord;
import com.evvevik.bcm.order.model.ListRecord;
import com.evvevik.bcm.order.model.OrderSummary;
import com.evvevik.bcm.order.model.ResetEvent;
import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.util.CharSubstitution;
import com.evvevik.bcm.util.ClearableText;
import com.evvevik.bcm.util.DeviceIdentifier;
import com.evvevik.bcm.util.MessageLog;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager implements MessageListener, ConnectionListener, 
	com.evvevik.bcm.auth.listener.QuoteListener, SubscriptionListener,IndexListener, BeneficiaryListener,ConfirmationOrderListener,
	QuoteListener,FinishedListener, ScheduleListener {
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same credentials and flags.
	 */
	private static SessionManager instance = new SessionManager();
	/**
	 * One listener per byte key; adding under an existing key replaces the earlier listener, and
	 * every notify method iterates over all current values.
	 */
	private ConcurrentHashMap<Byte,SessionListener> listeners;
	
	/**
	 * Credential fields hold their text in ClearableText so clearState and logout can wipe the
	 * contents before dropping the reference.
	 */
	private ClearableText accountNumber;
	private ClearableText pinKey;
	private ClearableText macKey;
	private ClearableText sessionKey;
	private ClearableText challenge;
	
	/**
	 * Key material from the accepted subscription response; onQuoteUpdate needs publicKey and
	 * exponent set, or it throws NullPointerException.
	 */
	private String publicKeyModulus;
	private ClearableText exponent;
	private ClearableText publicKey;
	
	/**
	 * Set true once an account-detail response with an accepted id arrives; nothing in this class
	 * resets it.
	 */
	private boolean keyExchanged;
	/**
	 * True after onQuote accepts the reference; cleared by a rejected reference or
	 * clearUpdatePending.
	 */
	private boolean updatePending;
	private boolean mandatory;
	private boolean useChallenge;
	
	/**
	 * Defaults match what clearState restores: no credentials, mandatory true, no challenge.
	 */
	private SessionManager() {
		listeners = null;
		accountNumber = null;
		pinKey = null;
		macKey = null;
		sessionKey = null;
		challenge = null;
		
		publicKeyModulus = null;
		exponent = null;
		publicKey = null;
		
		keyExchanged = false;
		updatePending = false;
		mandatory = true;
		useChallenge = false;
		
		listeners = new ConcurrentHashMap<Byte,SessionListener>();
	}
	
	/**
	 * The session id and the updateRequired flag both come from onIndexUpdate.
	 */
	private synchronized void notifyStatus(String sessionId, boolean updateRequired) {
		for (SessionListener l : listeners.values()) {
			l.onPrompt(sessionId, updateRequired);
		}
	}
	
	public static final SessionManager getInstance() {
		return instance;
	}
	
	/**
	 * Stops the idle timer before wiping credentials, so a pending timeout cannot fire for a
	 * session that has already been abandoned.
	 */
	private synchronized void reportError(String details) {
		IdleTimer.getInstance().stop();
		
		clearState();
		
		if (listeners != null) {
			for (SessionListener l : listeners.values()) {
				l.onWarning(details);
			}
		}
	}

	/**
	 * Unlike reportError and reportRejected it leaves the timer alone; its only caller,
	 * onSubscriptionEvent, has already stopped it.
	 */
	private synchronized void reportFailure(String details) {
		clearState();
		
		if (listeners != null) {
			for (SessionListener l : listeners.values()) {
				l.onLogout(details);
			}
		}
	}
	
	/**
	 * Declares LibraryNotLoadedException; onQuote catches it and routes it to onError.
	 */
	private synchronized void reportRejected(String details) throws LibraryNotLoadedException {
		IdleTimer.getInstance().stop();
		
		clearState();
		
		if (listeners != null) {
			for (SessionListener l : listeners.values()) {
				l.onFailure(details);
			}
		}
	}
	
	/**
	 * Shared wipe used by all report methods and notifyClosed. It does not touch key material,
	 * keyExchanged or updatePending, and takes no lock itself, so it relies on its synchronized
	 * callers.
	 */
	private void clearState() {
		if (accountNumber != null) {
			accountNumber.clear();
		}
		if (pinKey != null) {
			pinKey.clear();
		}
		if (macKey != null) {
			macKey.clear();
		}
		if (sessionKey != null) {
			sessionKey.clear();
		}
		if (challenge != null) {
			challenge.clear();
		}
	
		accountNumber = null;
		pinKey = null;
		macKey = null;
		sessionKey = null;
		challenge = null;
		useChallenge = false;
		mandatory = true;
	}
	
	/**
	 * Reached when a reset event ends the session through the message dispatcher.
	 */
	private synchronized void notifyClosed() {
		clearState();
		
		if (listeners != null) {
			for (SessionListener l : listeners.values()) {
				l.onDisconnect();
			}
		}
	}
	
	/**
	 * Returns the first non-loopback IPv4 address found, in interface and address enumeration
	 * order, or null if there is none or a SocketException is thrown.
	 */
	private static final String getLocalIpAddress() {
		try {
			List<NetworkInterface> interfaces
			 = Collections.list(NetworkInterface.getNetworkInterfaces());
			
			if (interfaces.size() > 0) {
				for (NetworkInterface intf : interfaces) {
					List<InetAddress> addrs = 
						Collections.list(intf.getInetAddresses());
					if (addrs.size() > 0) {
						for (InetAddress addr : addrs) {
							if (!addr.isLoopbackAddress()) {
								if (addr instanceof Inet4Address) {
			                        return addr.getHostAddress();
								}
			                } 
                        }
					}
				}
			}
		} catch (SocketException ex) {}
		return null;
	}
	
	/**
	 * Seeds the token generator with the statement amount and configures it with the public key
	 * and exponent. It then encrypts the stored PIN, so pinKey must have been set by a login
	 * method.
	 */
	public ClearableText encryptPin(String timestamp, String modulus, String exponent) {
		
		ClearableText result = null;
		TokenGenerator tokenGenerator = new TokenGenerator();
		tokenGenerator.setSeed (timestamp);
		tokenGenerator.setCredentials (modulus,exponent);
		
		try {
			result = new ClearableText(tokenGenerator.generateToken 
					(3,
					 2,
					 null,
					 pinKey.toString (),
					 "222222222222",
					 "").getBytes());
			MessageLog.log("webPinEncryptAlphaPINAndGenerateMAC", "Success");
		} catch (CodedException e) {
			MessageLog.log("WPProtectEncyptAlphaPINAndGenerateMAC", 
					"Caught WPException. ErrCode = " + e.getCode() + " (" + e.getMessage() + ")");
		}
		
		// A CodedException leaves result null, so callers get empty text rather than null;
		// onQuoteUpdate treats length zero as the failure signal.
		return result == null ? new ClearableText("".getBytes()) : result;
	}
	
	/**
	 * First callback after connect: handling moves from the socket connection to the event
	 * dispatcher before the heartbeat goes out.
	 */
	@Override
	public final void onConnected() {
		IdleTimer.getInstance().stop();
			
		SocketConnection.getInstance().unregisterListener((byte) 1);
			
		EventDispatcher.getInstance().register((byte) 1, this);
			
		try {
			EventDispatcher.getInstance().sendHeartbeat();
				
			IdleTimer.getInstance().start(this);
		} catch (Exception e) {
			onError(e);
				
		}
	}
	
	/**
	 * Removing an absent key is a no-op.
	 */
	public final void removeListener(byte messageType) {
		listeners.remove(messageType);
	}
	
	public final void addListener(byte messageType, SessionListener l) {
		listeners.put(messageType, l);
	}
	
	/**
	 * Stores credentials and connects, and the rest of the handshake runs in callbacks. An
	 * exception thrown here leaves the socket listener registered and any fields set before the
	 * throw.
	 */
	public final void login(Context ctx, String host, String userId, String password, String macKey, boolean isMandatory, boolean isTls, String ipAddressStr) throws Exception {
      
		RequestIdGenerator.getInstance().reset();
		
		SocketConnection.getInstance().registerListener((byte) 1, this);
		
		// A null device-derived key aborts before any credential is stored; the next step can also
		// abort when no local IPv4 address is found.
		sessionKey = DeviceIdentifier.fromDeviceId(ctx);
		
		useChallenge = false;
		challenge = null;
		
		if (sessionKey == null) {
			throw new Exception();
		}

		if (ipAddressStr == null || ipAddressStr.length() <= 0) {
			ipAddressStr = getLocalIpAddress();
		
			if (ipAddressStr == null) {
				throw new Exception();
			}
		}
		
		// The caller's address, or the detected local one, is stored through setLastError and
		// later read back as an argument to the order request.
		SessionConfig.getInstance().setLastError(ipAddressStr);
		
		accountNumber = new ClearableText(userId.getBytes());
		SessionConfig.getInstance().setUserId(accountNumber.toString());
		
		pinKey = new ClearableText(password.getBytes());
		
		mandatory = isMandatory;
		
		this.macKey = new ClearableText(macKey.getBytes());
		
		// The idle timer starts only after connect returns; if connect throws, the timer is not
		// started.
		SocketConnection.getInstance().connect(ctx, host, isMandatory, isTls );
		
		IdleTimer.getInstance().start(this);
	}
	
	/**
	 * Same as login, but sets useChallenge and stores the challenge, so onQuoteUpdate sends
	 * sendOrderWithFlag with the challenge appended.
	 */
	public final void loginWithChallenge(Context ctx, String host,
			String userId, String password, String macKey,
			boolean isMandatory, boolean isTls, String ipAddressStr, String challengeStr) throws Exception {
      
		RequestIdGenerator.getInstance().reset();
		
		SocketConnection.getInstance().registerListener((byte) 1, this);
		
		sessionKey = DeviceIdentifier.fromDeviceId(ctx);
		
		useChallenge = true;
		// Stored before the device-key check, so a null challengeStr throws NullPointerException
		// even when the device key is present.
		challenge = new ClearableText(challengeStr.getBytes());
		
		if (sessionKey == null) {
			throw new Exception();
		}

		if (ipAddressStr == null || ipAddressStr.length() <= 0) {
			ipAddressStr = getLocalIpAddress();
		
			if (ipAddressStr == null) {
				throw new Exception();
			}
		}
		
		SessionConfig.getInstance().setLastError(ipAddressStr);
		
		accountNumber = new ClearableText(userId.getBytes());
		SessionConfig.getInstance().setUserId(userId);
		
		pinKey = new ClearableText(password.getBytes());
		
		mandatory = isMandatory;
		
		this.macKey = new ClearableText(macKey.getBytes());
		
		SocketConnection.getInstance().connect(ctx, host, isMandatory, isTls );
		
		IdleTimer.getInstance().start(this);
	}
	
	/**
	 * Bytes are read as an unsigned big-endian number and truncated to int. For example, {0x01,
	 * 0x02} gives 258 and an empty array gives 0.
	 */
	@Override
	public final void onServerMessage(KeyBytes message) {
		SessionConfig.getInstance().setSessionId(
				new BigInteger(1, message.getData()).intValue());
		
		IdleTimer.getInstance().stop();
		
		// Event-dispatcher handling ends here, and further traffic goes through the socket reader
		// and auth manager.
		EventDispatcher.getInstance().unregister((byte) 1);
		
		try {
			SocketConnection.getInstance().startReader();
			
			AuthManager.getInstance().addSubscriptionHandler((byte) 1, this);
			AuthManager.getInstance().sendSyncRequest();
			IdleTimer.getInstance().start(this);
		} catch (Exception e) {
			onError(e);
			
		}
	}
	
	/**
	 * The same substituted bytes are stored as key, IV and session key, then sent in the login
	 * message.
	 */
	@Override
	public final void onServerNotice(ChunkBytes message) {
		try {
			IdleTimer.getInstance().stop();
			
			byte[] publicKeyBytes = CharSubstitution.substitute(message.getData());
			SessionConfig.getInstance().setKeyBytes(publicKeyBytes);
			SessionConfig.getInstance().setIvBytes(publicKeyBytes);
			SessionConfig.getInstance().setSessionKeyBytes(publicKeyBytes);
			EventDispatcher.getInstance().sendLogin(publicKeyBytes);
			
			IdleTimer.getInstance().start(this);
			} 
			catch (Exception e) {
					e.printStackTrace();
					onError(e);
			}
    }

	@Override
	public void onSubscriptionEvent(ConnectResponse message) {
		IdleTimer.getInstance().stop();
		
		// The handler is removed before the code is checked, so it runs once whatever the outcome.
		AuthManager.getInstance().removeSubscriptionHandler((byte) 1);
		
		// Only code "900000" continues the handshake; any other code is passed to reportFailure as
		// the logout detail.
		if (message.getCode().equals("900000")) {
			MessageLog.log(this.getClass().getSimpleName(), "EMSGetPublicKeyResponse: key = "
				+ message.getMessage() + " pki = " + message.getTimestamp()
				+ " exponent = " + message.getToken());
			
			publicKeyModulus = message.getTimestamp();
			exponent = new ClearableText(message.getToken().getBytes());
			publicKey = new ClearableText(message.getMessage().getBytes());
			
			try {
				AuthManager.getInstance().addQuoteHandler((byte) 1, this);
				AuthManager.getInstance().sendHeartbeat();
				IdleTimer.getInstance().start(this);
			} catch (Exception ex) {
				onError(ex);
			}
		} else {
			reportFailure(message.getCode());
		}
	}

	/**
	 * Final step of the key handshake; the callback is registered by onQuoteUpdate.
	 */
	@Override
	public final void onIndexUpdate(AccountDetailResponse message) {
		// Both "900000" and "900001" are accepted; any other id is passed to reportError as the
		// warning detail.
		if ("900000".equals(message.getAccountId()) == false
				&& "900001".equals(message.getAccountId()) == false) {
			reportError(message.getAccountId());
		} else {
			IdleTimer.getInstance().stop();
			
			SessionConfig.getInstance().setSymbolList(message.getAccountNames());
			SessionConfig.getInstance().setQuoteMap(message.getAccountMap());
			
			keyExchanged = true;
			// updateRequired is true only when the branch field equals "19000101000000" exactly.
			notifyStatus(
					message.getAccountId(),
					"19000101000000"
							.equals(message.getBranch()));
		}
	}

	@Override
	public final void onQuoteUpdate(StatementResponse message) {
		IdleTimer.getInstance().stop();
		
		// The handler is removed before the check, as in onSubscriptionEvent.
		AuthManager.getInstance().removeQuoteHandler((byte) 1);
		
		if ("900000".equals(message.getDate()) == false) {
			reportError(message.getDate());
		} else {
			// The statement amount seeds the token and is also sent as the last argument of the
			// order request.
			ClearableText pin = encryptPin(message.getAmount(), publicKey.toString(), exponent.toString());
			if (pin.toString().length() == 0) {
				onError(new Exception());
				return;
			}
			AuthManager.getInstance().addIndexHandler((byte) 1, this);
			
			// The branch depends on which login method ran.
			if (useChallenge) {
				try {
					AuthManager 
					.getInstance()
					.sendOrderWithFlag(accountNumber.toString(), 
							pinKey.toString(),
							macKey.toString(),
							
							pin.toString(),
							sessionKey.toString(),
							publicKeyModulus,
							SessionConfig.getInstance().getLastError(),
							
							challenge.toString(), message.getAmount());
					
					IdleTimer.getInstance().start(this);
				} catch (LibraryNotLoadedException ex) {
					onError(ex);
				}
			} else {
				try {
					AuthManager
					.getInstance()
					.sendOrder(accountNumber.toString(), 
							pinKey.toString(),
							macKey.toString(),
							
							pin.toString(),
							sessionKey.toString(),
							publicKeyModulus,
							SessionConfig.getInstance().getLastError(),
							
							message.getAmount());
					
					IdleTimer.getInstance().start(this);
				} catch (LibraryNotLoadedException ex) {
					onError(ex);
				}
			}
		}
	}

	/**
	 * Negative counts are ignored; a count of 5 is stored as 5L.
	 */
	@Override
	public final void onConfirmation(CountRecord message) {
		if (message.getCount()>=0)
			SessionConfig.getInstance().setLastHeartbeat((long)message.getCount());
	}

	/**
	 * Swaps the schedule registration for a confirmation-order one before the query goes out, so
	 * the reply finds a listener.
	 */
	@Override
	public final void onSchedule(ListRecord message) {
		MessageDispatcher.getInstance().unregisterScheduleListener((byte) 1);
		MessageDispatcher.getInstance().register((byte) 1, (ConfirmationOrderListener) this);
		try {
			MessageSender.getInstance().sendQuery(message.getName());
		} catch (Exception ex) {
			onError(ex);
		}
	}

	/**
	 * Fourth step of the dispatcher chain: registers for the schedule reply, then sends the ack.
	 */
	@Override
	public void onBeneficiary(FlagSetRecord message) {
		MessageDispatcher.getInstance().unregisterBeneficiaryListener((byte) 1);
		
		MessageDispatcher.getInstance().register((byte) 1, (ScheduleListener) this);
		try {
			MessageSender.getInstance().sendAck();
		} catch (LibraryNotLoadedException ex) {
			onError(ex);
		}
	}
	
	/**
	 * Ends the dispatcher chain: drops the confirmation-order registration, clears credentials and
	 * tells listeners the session closed.
	 */
	@Override
	public final void onSubscriptionEvent(ResetEvent message) {
		MessageDispatcher.getInstance().unregisterConfirmationOrderListener((byte) 1);
		notifyClosed();
	}

	/**
	 * Trade records are accepted but ignored.
	 */
	@Override
	public final void onOrder(TradeRecord message) {
	}
	
	/**
	 * Entry point of the dispatcher chain started by sendRequest; the reference and note are
	 * stored whatever the outcome.
	 */
	@Override
	public final void onQuote(OrderSummary message) {
		IdleTimer.getInstance().stop();
		
		SessionConfig.getInstance().setClientName(message.getReference ());
		SessionConfig.getInstance().setBrokerCode(message.getNote ());
		
		try {
			// References "1" and "Y" continue the chain; anything else clears credentials and
			// reports the reference as a failure.
			if (("1".equals(message.getReference ())) || ("Y".equals(message.getReference ()))) {
				SessionConfig.getInstance().setTradingCode(message.getMode ());
				SessionConfig.getInstance().setAccountNo(message.getTotal ());
				updatePending = true;
				
				MessageDispatcher.getInstance().register((byte) 1, (BeneficiaryListener) this);
				MessageSender.getInstance().sendBeginSession();
			} else {
				updatePending = false;
				reportRejected(message.getReference ());
			}
		} catch (LibraryNotLoadedException ex) {
			onError(ex);
		}
	}
	
	/**
	 * Used for send and crypto failures throughout. It stops the timer and notifies "99" but does
	 * not clear credentials, so logout is still needed to wipe them.
	 */
	@Override
	public final void onError(Exception ex) {
		SocketConnection.getInstance().unregisterListener((byte) 1);
		IdleTimer.getInstance().stop();
		
		if (listeners != null) {
			for (SessionListener l : listeners.values()) {
				l.onNotice("99");
			}
		}
	}

	/**
	 * Registers for the quote reply before sending, so onQuote can handle the response.
	 */
	public final void sendRequest(String request) throws LibraryNotLoadedException {
		MessageDispatcher.getInstance().register((byte) 1, (QuoteListener) this);
		
		MessageSender.getInstance().sendTriple(request,
				SessionConfig.getInstance().getDefaultPassword(),
				SessionConfig.getInstance().getLastError());
	}
	
	/**
	 * Wipes the same credentials as clearState, then closes the auth manager; no listener is
	 * notified.
	 */
	public final void logout() {
		if (accountNumber != null) {
			accountNumber.clear();
		}
		
		if (pinKey != null) {
			pinKey.clear();
		}
		
		if (macKey != null) {
			macKey.clear();
		}
		
		if (sessionKey != null) {
			sessionKey.clear();
		}

		if (challenge != null) {
			challenge.clear();
		}
	
		accountNumber = null;
		pinKey = null;
		macKey = null;
		sessionKey = null;
		challenge = null;
		useChallenge = false;
		mandatory = true;

		AuthManager.getInstance().close();
	}
	
	/**
	 * Throws NullPointerException before login or after any path that clears credentials; the same
	 * applies to the two getters below.
	 */
	public String getAccountNumber() {
		return accountNumber.toString();
	}
	
	public String getMacKey() {
		return macKey.toString();
	}
	
	public String getSessionKey() {
		return sessionKey.toString();
	}

	/**
	 * The flag is otherwise cleared only when onQuote rejects a reference.
	 */
	public final void clearUpdatePending() {
 		 updatePending  = false;
	}

	/**
	 * Notifies every listener of a timeout; credentials and timer state are left as they are.
	 */
	@Override
	public final void onFinished() {
		if (listeners != null) {
			for (SessionListener l : listeners.values()) {
				l.onTimeout();
			}
		}

	}
	
	/**
	 * Read-only view of the flag set by onQuote.
	 */
	public boolean isUpdatePending() {
		return updatePending;
	}
}
