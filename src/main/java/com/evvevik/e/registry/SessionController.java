/*
 * Drives login for the shared BrokerSession. onUpdate submits a LoginRequest, and onRedirect
 * stores a payload cut from the returned token and submits a SignedAuthRequest. onLoginReply
 * either reports an error code, or copies the reply into BrokerSession and TopicSet before telling
 * listeners the session is ready. When the reply's groups include MT_NEWS_BUTTON, it also
 * registers itself with DataDispatcher and requests user info; the later onGroupsLoaded stores the
 * sources, fires reset listeners and unregisters. Requests run on a private thread pool, and most
 * helpers synchronize on this singleton.
 */
package com.evvevik.e.registry;

import com.evvevik.listener.FinishedListener;
import com.evvevik.listener.GroupsListener;
import com.evvevik.e.listener.Refreshable;
import com.evvevik.e.listener.SessionListener;
import com.evvevik.core.model.SourceItem;
import com.evvevik.net2.ApiRequest;
import com.evvevik.net.request.LoginRequest;
import com.evvevik.net.request.SignedAuthRequest;
import com.evvevik.net.response.GroupListResponseHandler;
import com.evvevik.net.response.SuccessResponseHandler;
import com.evvevik.net.response.TokenResponseHandler;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.network.XmlRequestTask;
import com.evvevik.auth.util.StringTransformer;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SessionController implements GroupsListener {
	
	private final static Byte KEEPALIVE_KEY = new Byte((byte) 125);

	private static SessionController instance = new SessionController();

	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> queue = null;
	private final int corePoolSize = 1;
	private final int maxPoolSize = Integer.MAX_VALUE;
	private final long keepAliveSeconds = 10;
	
	private ConcurrentHashMap<Byte, SessionListener> sessionListeners = null;
	private ConcurrentHashMap<Byte, Refreshable> refreshables = null;
	private ConcurrentHashMap<Byte, FinishedListener> resetListeners = null;
	
	private SessionController() {
		sessionListeners = new ConcurrentHashMap<Byte, SessionListener>();
		refreshables = new ConcurrentHashMap<Byte, Refreshable>();
		resetListeners = new ConcurrentHashMap<Byte, FinishedListener>();
		BrokerSession.getInstance();
		queue = new SynchronousQueue<Runnable>(true);
		// With a SynchronousQueue and an unbounded maximum, each execute either hands the task to
		// an idle thread or starts a new one; threads beyond the single core thread end after 600
		// seconds idle.
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 600, TimeUnit.SECONDS, queue);
	}
	
	public static SessionController getInstance() {
		return instance;
	}
	
	// Transforms the input and cuts off the header prefix and the broker and user suffixes
	private String extractPayload(String in, String header, String broker, String user) {
		// Example: with header "123", broker "45" and user "bob", a transformed string of 20
		// characters keeps indexes 3 to 14. If the string is shorter than the three lengths
		// combined, substring throws StringIndexOutOfBoundsException.
		String temp = StringTransformer.transform(in);
		return temp.substring(header.length(), temp.length() - broker.length() - user.length());
	}
	
	private synchronized void submit(ApiRequest form) {
		executor.execute(new XmlRequestTask(form));
	}
	
	private synchronized void requestQuotes() {
		TaskRunner.getInstance().sendCodeRequest(BrokerSession.getInstance().getCode(), BrokerSession.getInstance().getToken());
	}
	
	private synchronized void notifyCode(int code) {
		for (Byte key : sessionListeners.keySet()) {
			sessionListeners.get(key).onCode(code);
		}
	}
	
	private synchronized void sendSubscribe(int serverId, String token, String userId) {
		submit(new LoginRequest(serverId, token, userId));
	}
	
	private void applyRedirect(TokenResponseHandler handler) {
		// The prefix cut off is as long as the reply's time-millis string, and the suffix as long
		// as its broker number and user together.
		BrokerSession.getInstance().setPayload(extractPayload(handler.getToken(), handler.getTimeMillis(), String.valueOf(handler.getBroker()), handler.getUser()));
	}
	
	private synchronized void applyLoginReply(GroupListResponseHandler handler) {
		// reset runs before the setters, so the values copied below are the ones left in
		// BrokerSession.
		BrokerSession.getInstance().reset();
		BrokerSession.getInstance().setBroker(handler.getBroker());
		BrokerSession.getInstance().setIp(handler.getIp());
		BrokerSession.getInstance().setSuccess(handler.getSuccess());
		BrokerSession.getInstance().setUser(handler.getUser());
		BrokerSession.getInstance().setTarget(handler.getTarget());
		// TopicSet is not cleared here, so topics added by an earlier reply remain alongside
		// these.
		for (String s : handler.getGroups()) {
			TopicSet.getInstance().addTopic(s);
		}
	}
	
	private synchronized void resetAll() {
		for (Byte key : resetListeners.keySet()) {
			resetListeners.get(key).onFinished();
		}
		// Removing key 125 stops further group lists from reaching this controller after the first
		// load.
		DataDispatcher.getInstance().unregisterSession(KEEPALIVE_KEY);
	}
	
	private synchronized void onSessionReady() {
		BrokerSession.getInstance().setTeletextDisabled(! BrokerSession.getInstance().getGroups().contains("MT_TELETEXT"));
		for (Byte key : sessionListeners.keySet()) {
			sessionListeners.get(key).onReady();
		}
	}
	
	private synchronized void notifyActive() {
		for (Byte key : sessionListeners.keySet()) {
			sessionListeners.get(key).onActive();
		}
	}
	
	private synchronized void notifyInactive() {
		for (Byte key : sessionListeners.keySet()) {
			sessionListeners.get(key).onInactive();
		}
	}
	
	private synchronized void refreshAll() {
		for (Byte key : refreshables.keySet()) {
			refreshables.get(key).refresh();
		}
	}
	
	public synchronized void registerSessionListener(byte key, SessionListener listener) {
		sessionListeners.put(key, listener);
	}
	
	public synchronized void unregister(byte key) {
		sessionListeners.remove(key);
	}
	
	public void onCodeChanged(int code) {
		// Only the code 200401 triggers a refresh; any other code is ignored here.
		if (code == 200401) {
			refreshAll();
		}
	}
	
	public synchronized void onUpdate(int serverId, String token, String userId) {
		BrokerSession.getInstance().setUserId(userId);
		sendSubscribe(serverId, token, userId);
	}

	public void onRedirect(TokenResponseHandler handler) {
		applyRedirect(handler);
		submit(new SignedAuthRequest(handler.getBroker(), handler.getUser(), BrokerSession.getInstance().getClientId(), handler.getTimeMillis(), BrokerSession.getInstance().getClientKey()));
	}

	public void onLoginReply(GroupListResponseHandler handler) {
		// Either an error or a missing target counts as a failed login; without an error code it
		// is told as -1.
		if (handler.getError() != null || handler.getTarget() == null) {
			notifyCode(handler.getError() != null ? handler.getError().intValue() : -1);
		}
		else {
			applyLoginReply(handler);
			
			if (handler.getGroups().contains("MT_NEWS_BUTTON")) {
				// Registration comes before the request is submitted, so any group list dispatched
				// after the request is sent reaches onGroupsLoaded.
				DataDispatcher.getInstance().registerSession(KEEPALIVE_KEY, this);
				requestQuotes();
			}
			
			// commit runs before onSessionReady, so listeners hear onReady only after it.
			BrokerSession.getInstance().commit();
			onSessionReady();
		}
	}

	public void onText(String text) {
		
	}

	public void onStatus(SuccessResponseHandler handler) {
		if (handler.getSuccess()) {
			notifyActive();
		}
		else {
			notifyInactive();
		}
	}

	@Override
	public void onGroupsLoaded(ArrayList<SourceItem> list) {
		BrokerSession.getInstance().setSources(list);
		BrokerSession.getInstance().setSourcesLoaded(true);
		resetAll();
	}

}
