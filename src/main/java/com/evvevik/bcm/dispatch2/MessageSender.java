/*
 * Builds outgoing requests, logs them, encrypts them and queues the bytes for the socket. Apart
 * from the login call, each public method only constructs one request and hands it to send, which
 * does nothing while the connection is down. Encryption is chained: send encrypts with the session
 * key and current IV, then stores the ciphertext's last 8 bytes as the next IV. Because send is
 * synchronized and writes go through one single-thread executor, packets are written in the order
 * they were encrypted.
 */
package com.evvevik.bcm.dispatch2;

import com.evvevik.bcm.net.stream.PacketWriter;
import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.message.request.AlertRegisterRequest;
import com.evvevik.bcm.message.request.BalanceRequest;
import com.evvevik.bcm.message.request.ChangePasswordRequest;
import com.evvevik.bcm.message.request.ChartRequest;
import com.evvevik.bcm.message.request.ConfirmationRequest;
import com.evvevik.bcm.message.request.HistoryRequest;
import com.evvevik.bcm.message.request.KeepAliveRequest;
import com.evvevik.bcm.message.request.LoginRequest;
import com.evvevik.bcm.message.request.MarginRequest;
import com.evvevik.bcm.message.request.MarketDataRequest;
import com.evvevik.bcm.message.request.NewsRequest;
import com.evvevik.bcm.message.request.OrderEntryRequest;
import com.evvevik.bcm.message.request.OrderModifyRequest;
import com.evvevik.bcm.message.request.OrderQueryRequest;
import com.evvevik.bcm.message.request.OrderReplaceRequest;
import com.evvevik.bcm.message.request.PingRequest;
import com.evvevik.bcm.message.request.PortfolioRequest;
import com.evvevik.bcm.message.request.SessionStatusRequest;
import com.evvevik.bcm.message.request.SimpleOrderRequest;
import com.evvevik.bcm.message.request.SubscribeRequest;
import com.evvevik.bcm.message.request.TradeQueryRequest;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.util.ClearableText;
import com.evvevik.bcm.util.MessageLog;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.crypto.blowfish.BlowfishCrypto;

import java.text.ParseException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageSender
{
	/**
	 * The constructor is private, so this eagerly built object is the only instance.
	 */
	private static MessageSender instance = new MessageSender();

	/**
	 * One writer thread: each frame's IV is the previous frame's trailer, so frames must reach the
	 * socket in the order they were encrypted (a thread per write let two quick requests swap).
	 */
	private static final ExecutorService writerThread = Executors.newSingleThreadExecutor();
	
	
	private MessageSender()
	{		
	}
		
	
	public static MessageSender getInstance()
	{
		return instance;
	}
	
	
	/**
	 * Synchronized so that reading the IV, encrypting, queueing and advancing the IV form one step
	 * per request; interleaving threads could encrypt two packets with the same IV or queue them
	 * out of order. While the socket is not connected the request is dropped without error and its
	 * fields are left uncleared.
	 */
	private synchronized void send(OutgoingRequest request) throws LibraryNotLoadedException
	{		
	    if (SocketConnection.getInstance().isConnected())
	    {
	        // Login and password-change requests stay out of the log. toBytes is called again
	        // below for encryption, so the logged text matches the sent bytes only if it returns
	        // the same content both times.
	        if (!(request instanceof ChangePasswordRequest) && !(request instanceof LoginRequest))
	        {
	            MessageLog.log("SEND", new ClearableText(request.toBytes()).toString());
	        }

	        try
			{
                // Key and IV are read at this moment, and the IV is whatever storeTrailer saved
                // after the previous packet.
                byte[] encrypted = BlowfishCrypto.encrypt(request.toBytes(), SessionConfig.getInstance().getKeyBytes(), SessionConfig.getInstance().getIvBytes());

                PacketWriter writer = new PacketWriter(SocketConnection.getInstance().getOutputStream(), encrypted);
                
                // the socket write runs on the writer thread, in the order of encryption
                writerThread.execute(writer);
                
                // The IV advances when the write is queued, not when it completes, so the next
                // request can be encrypted before this one reaches the stream; if anything above
                // throws, the IV is left unchanged.
                storeTrailer(encrypted);
			}
			catch (Exception e)
			{
				// Every failure, including encryption and stream errors, is rethrown as
				// LibraryNotLoadedException with the original as its cause, and clearFields is
				// then skipped.
				throw (LibraryNotLoadedException) new LibraryNotLoadedException().initCause(e);
			}
	        
			// Runs only after queueing, and the writer was given the encrypted array rather than
			// the request.
			request.clearFields();
		}
	}
	
	
	 // the last 8 bytes of the encrypted packet become the IV for the next one
	 private void storeTrailer(byte[] encrypted)
	 {
	        // For a 24-byte packet the copy takes bytes 16 to 23; the packet needs at least 8
	        // bytes, or arraycopy throws IndexOutOfBoundsException.
	        byte[] trailer = new byte[8];
	        System.arraycopy(encrypted, encrypted.length - 8, trailer, 0, trailer.length);
	        SessionConfig.getInstance().setIvBytes(trailer);
	 }
	

	 public void sendFrame(int range_up, int range_down, String symbol) throws LibraryNotLoadedException
	 {
		 send(new ChartRequest(range_up, range_down, symbol));
	 }


	 public void sendText(String ticker) throws LibraryNotLoadedException
	 {
	     send(new NewsRequest(ticker));
	 }
	 
		
	/**
	 * ParseException can come only from the HistoryRequest constructor, since send does not
	 * declare it; sendQuery builds the same request type from a single date string.
	 */
	public void sendCount(String fund, int searchDepth) throws ParseException, LibraryNotLoadedException
	{		
	    send(new HistoryRequest(fund, searchDepth));
	}
	
	public void sendPair(String category, String sort) throws LibraryNotLoadedException
    {
        send(new TradeQueryRequest(category, sort));
    }
	
    public void sendTriple(String nonce, String timestamp, String digest) throws LibraryNotLoadedException
	{
        // The logged-in flag is cleared before the login request goes out, so it is false while
        // the reply is pending. The request receives the digest first, then nonce and timestamp,
        // which differs from this method's parameter order.
        SessionConfig.getInstance().setLoggedIn(false);
        send(new LoginRequest(digest, nonce, timestamp, "1"));
	}
    
    public void sendQuintuple(String from, String to, String accountType, String resolution, String key) throws LibraryNotLoadedException
    {
        send(new ConfirmationRequest(from, to, accountType, resolution, key));
    }
  
    /**
     * The int token travels as a decimal string, so 42 becomes "42"; sendCancel builds the same
     * request with "Cancel" in place of "Modify", and sendCancelOther also uses 7 instead of 2 as
     * the leading byte.
     */
    public void sendModify(String orderKey, boolean entry, int token, String instr, String accno, boolean isClientAccount) throws Exception
	{
    	send(new OrderReplaceRequest((byte) 2, "Modify", orderKey, String.valueOf(token), entry, instr, accno, 
    									null, isClientAccount));
	}
	
	/**
	 * sendEntryWithClientRef adds a trailing client reference and sendEntryOnly drops the market
	 * argument; each of the three passes the fixed "A" after the account flag.
	 */
	public void sendEntry(String instr, boolean buyOrder, int quantity, String price, String accountno, boolean isClientAccount, String execMarket) throws Exception
	{
		send(new OrderEntryRequest((byte) 2, instr, String.valueOf(quantity), buyOrder, price, 
                accountno, isClientAccount, "A",  execMarket));	
	}
	
	public void sendEntryWithClientRef(String instr, boolean buyOrder, int quantity, String price, String accountno, boolean isClientAccount, String execMarket, String clientRef) throws Exception
	{
		send(new OrderEntryRequest((byte) 2, instr, String.valueOf(quantity), buyOrder, price, 
                accountno, isClientAccount, "A",  execMarket, clientRef));	
	}	
	
	public void sendOrderModify(boolean buyOrder, int quantity, String price, String instr, String accno, boolean isClientAcct, String execMarket) throws Exception
	{
		send(new OrderModifyRequest((byte) 2, String.valueOf(quantity), buyOrder, price, instr, accno, isClientAcct, "A", execMarket));
	}
	
	/**
	 * Unlike sendOrderModify this passes no price, puts "L" after the account number and uses 7 as
	 * the leading byte.
	 */
	public void sendOrderCancel(boolean buyOrder, int quantity, String instr, String accno, boolean isClientAcct) throws Exception
	{
		send(new OrderModifyRequest((byte) 7, String.valueOf(quantity), buyOrder, instr, accno, "L", isClientAcct, "A"));
	}

	public void sendNewOrder(boolean buyOrder, int quantity, String price, String instr, boolean isClientAcct, String accno, String execMarket) throws Exception
	{
		send(new OrderReplaceRequest((byte) 2, "New", null, String.valueOf(quantity), buyOrder, price, 
				instr, isClientAcct, accno, execMarket));
	}
	
	/**
	 * Unlike sendNewOrder this takes a reference instead of a price and places it after the
	 * account number.
	 */
	public void sendNewOrderWithRef(boolean buyOrder, String reference, int quantity, String instr, String accno, boolean isClientAcct, String execMarket) throws Exception
	{
		send(new OrderReplaceRequest((byte) 2, "New", null, String.valueOf(quantity), buyOrder, instr, 
                accno, reference, isClientAcct, execMarket));
	}
	
	public void sendBeginSession() throws LibraryNotLoadedException
	{
		send(new KeepAliveRequest());
	}
	
	
	public void sendQuery(String dateStr) throws ParseException, LibraryNotLoadedException
    {
		send(new HistoryRequest(dateStr));
	}
	
	public void sendOrderQuery(String accno, String orderID) throws LibraryNotLoadedException
	{
		send(new OrderQueryRequest(accno, orderID));
	}


	public void sendCancel(String orderKey, boolean entry, int token, String instr, String accno, boolean isClientAccount) throws Exception
	{
		send(new OrderReplaceRequest((byte) 2, "Cancel", orderKey, String.valueOf(token), entry, instr, accno, 
										null, isClientAccount));		
	}
	

	public void sendOrderModifyWithNote(boolean buyOrder, int quantity, String price, String instr, boolean isClientAcct, String execMarket, String note) throws Exception
	{
		send(new OrderModifyRequest((byte) 2, String.valueOf(quantity), buyOrder, price, instr, 
                isClientAcct, "A", execMarket, note));
	}

	
    public void sendEndSession() throws LibraryNotLoadedException
    {
    	send(new PortfolioRequest());
    }
    
    public void sendSubscribe(String marketRef) throws LibraryNotLoadedException
    {
    	send(new SubscribeRequest(marketRef));
    }
    
    public void sendMarketData(String instruments, String mode) throws LibraryNotLoadedException
    {
    	send(new MarketDataRequest(instruments, mode));
    }
    
	public void sendCancelOther(String orderKey, boolean entry, int token, String instr, String accno, boolean isClientAccount) throws Exception
	{
		send(new OrderReplaceRequest((byte) 7, "Cancel", orderKey, String.valueOf(token), entry, instr, accno, 
										null, isClientAccount));
	}
	
	
	/**
	 * Sends a BalanceRequest; PingRequest is sent by sendAck.
	 */
	public void sendPing() throws LibraryNotLoadedException
	{
		send(new BalanceRequest());
	}
    
	
	public void sendPasswordChange(String newPass) throws LibraryNotLoadedException
	{
		send(new ChangePasswordRequest(newPass));
	}
	
	public void sendAlertRegister(String account, String token) throws LibraryNotLoadedException
	{
		send(new AlertRegisterRequest(account, token));
	}
	
	public void sendSimpleOrder(String orderKey, boolean entry, int token, String instr, String accno, boolean isClientAccount) throws Exception
	{
		send(new SimpleOrderRequest((byte) 2, orderKey, String.valueOf(token), entry, instr, accno, 
				isClientAccount, "A"));
	}
	
	public void sendRefresh() throws LibraryNotLoadedException
	{
		send(new MarginRequest());
	}
	
	public void sendEntryOnly(String instr, boolean buyOrder, int quantity, String price, String accountno, boolean isClientAccount) throws Exception
	{
		send(new OrderEntryRequest((byte) 2, instr, String.valueOf(quantity), buyOrder, price, 
                accountno, isClientAccount, "A"));	
	}
	
	
	public void sendAck() throws LibraryNotLoadedException
	{
	    send(new PingRequest());
	}
	
	/**
	 * Takes the same arguments as sendEntryOnly but passes 7 as the leading byte.
	 */
	public void sendEntryCancel(String instr, boolean buyOrder, int quantity, String price, String accountno, boolean isClientAccount) throws Exception
	{
		send(new OrderEntryRequest((byte) 7, instr, String.valueOf(quantity), buyOrder, price, 
                accountno, isClientAccount, "A"));
	}

	/**
	 * Sends a SessionStatusRequest, which takes no arguments.
	 */
	public void sendClose() throws LibraryNotLoadedException
	{
		send(new SessionStatusRequest());
	}
	
}
