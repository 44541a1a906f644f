/*
 * Turns one received encrypted frame into a typed record and hands it on: setBuffer stores the
 * frame and clears the type, parse decrypts it with the two key arrays from SessionConfig and
 * keeps its first line, detectType picks a numeric code from the tab-separated fields, and
 * dispatch builds the matching record. Login and account records go to AuthManager and the rest to
 * MessageDispatcher, with a few cases updating SessionConfig or ClockManager first. The last 8 raw
 * bytes of each frame are saved as the session key bytes that the next parse passes to decrypt, so
 * frames must be parsed in arrival order.
 */
package com.evvevik.bcm.dispatch2;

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
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.message.ConnectResponse;
import com.evvevik.bcm.constants.MessageCodeMap;
import com.evvevik.bcm.constants.OrderStatuses;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.order.model.AccountBalance;
import com.evvevik.bcm.order.model.ApplicationRecord;
import com.evvevik.bcm.order.model.BasicRecord;
import com.evvevik.bcm.order.model.CountRecord;
import com.evvevik.bcm.order.model.DetailRecord;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.Deposit;
import com.evvevik.bcm.order.model.EmptyRecord;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.order.model.FlagSetRecord;
import com.evvevik.bcm.order.model.IndexedListRecord;
import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.ItemListRecord;
import com.evvevik.bcm.order.model.ListRecord;
import com.evvevik.bcm.order.model.LoanInfo;
import com.evvevik.bcm.order.model.NamedListRecord;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderAck2;
import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.OrderSummary;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.order.model.QuoteRecord;
import com.evvevik.bcm.order.model.Receipt;
import com.evvevik.bcm.order.model.Reference;
import com.evvevik.bcm.order.model.Report;
import com.evvevik.bcm.order.model.ResetEvent;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.order.model.StatusFlagRecord;
import com.evvevik.bcm.order.model.StatusRecord;
import com.evvevik.bcm.order.model.SummaryRecord;
import com.evvevik.bcm.order.model.TradeOrder;
import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.message.response.OrderResponse;
import com.evvevik.bcm.message.response.ValidateRegResponse;
import com.evvevik.bcm.util.MessageLog;
import com.evvevik.crypto.blowfish.BlowfishCrypto;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MessageParser {

	/**
	 * Created eagerly, and getInstance returns this one object, so the three fields below are
	 * shared by every caller and guarded by its monitor.
	 */
	private static final MessageParser instance = new MessageParser();
	
	/**
	 * Decoded first line of the latest frame, read by dispatch and passed whole to every record
	 * constructor.
	 */
	private String message = null;
	
	/**
	 * Code chosen by detectType; -1 means none, and dispatch has no case for it, so nothing is
	 * routed.
	 */
	private short messageType = -1;
	
	/**
	 * Frame to decode; parse reads indices 0 up to its position, so the caller must leave the
	 * position just past the last byte written.
	 */
	private ByteBuffer buffer = null;

	private MessageParser() {

	}

	public static final MessageParser getInstance() {
		return instance;
	}

	// Works out the message type from the tab-separated fields.
	private synchronized void detectType(String message) {
		// split drops trailing empty fields, so a line ending in tabs yields fewer tokens.
		String[] tokens = message.split("\t");
		
		int count = tokens.length;
		
		// With fewer than three fields the method returns without touching messageType, which
		// keeps the -1 set by setBuffer.
		if (count <= 0 || count <= 2) {
			return;
		}
		
		String mid = tokens[0];
		
		// Despite the name this is the third field, and most rules below test it.
		String secondToLast = tokens[2].trim();
		
		// Fourth field, or null when the line has exactly three.
		String lastColumn = count > 3 ? tokens[3].trim() : null;
		
		// Checks run in this order and the first match wins, so a first field containing an
		// uppercase A gives 4002 even when a later rule would also match.
		if (mid.contains("A")) {
			
			messageType = 4002;
			
		} else if (tokens[0] != null && tokens[0].contains("MarketStatus")) {
			
			messageType = 4501;
			
		} else if (OrderStatuses.isOrderStatus(secondToLast)) {
			
			// Reached when OrderStatuses recognises the third field.
			messageType = 4404;
			
		} else if (tokens[1] != null && tokens[1].contains("DevValid")) {
			
			messageType = 4005;
			
		} else if ("Load TranHist Start".equals(lastColumn)) {
			
			messageType = 4806;
			
		} else {
		
			try {
				
				// Any other third field is looked up by name; an unknown name gives null,
				// shortValue then throws NullPointerException, and the catch turns that into -1.
				messageType = MessageCodeMap.CODES_BY_NAME.get(secondToLast)
						.shortValue();
				// 4811 never reaches dispatch as is: it becomes 4805 when SessionManager reports
				// an update pending and 4803 otherwise, so the same line goes to either
				// dispatchAccountList or dispatchAccountDetail.
				if (messageType == 4811) {
					if (SessionManager.getInstance().isUpdatePending()) {
						messageType = 4805;
					} else {
						messageType = 4803;
					}
				}
				
			} catch (Exception e) {
				
				messageType = -1;
				
			}
		}
	}
	
	// Stores the last 8 bytes of the received frame in the session config.
	private void saveTrailer(byte[] key) {
		
		byte[] sk8 = new byte[8];
		
		// Copies indices length-8 through length-1, so a 20-byte frame yields bytes 12 to 19; a
		// frame shorter than 8 bytes makes arraycopy throw ArrayIndexOutOfBoundsException.
		System.arraycopy(key, key.length - 8, sk8, 0, 8);
		
		SessionConfig.getInstance().setSessionKeyBytes(sk8);
	}

	/**
	 * Builds the record class for messageType from the whole message line and routes it; codes
	 * without a case, including -1, do nothing.
	 */
	private synchronized void dispatch() {
		switch (messageType) {
		
		case 4006:
			FlagSetRecord fsr = new FlagSetRecord(message);
			// Session state is set before the dispatch call, so listeners already see the new
			// symbols and connection flag.
			SessionConfig.getInstance().setSubscribedSymbols(fsr.getLetters());
			SessionConfig.getInstance().setConnected(fsr.isEnabled());
			MessageDispatcher.getInstance().dispatch(fsr);
			break;
			
		case 4602:
			TokenResponse tr = new TokenResponse(message);
			AuthManager.getInstance().dispatchToken(tr);
			break;
			
		case 4005:
			ValidateRegResponse vrr = new ValidateRegResponse(message);
			AuthManager.getInstance().dispatchValidateRegResponse(vrr);
			break;
			
		case 4804:
			ResultResponse rr = new ResultResponse(message);
			AuthManager.getInstance().dispatchResult(rr);;
			break;
			
		case 4007:
			ConnectResponse cr = new ConnectResponse(message);
			AuthManager.getInstance().dispatchConnectResponse(cr);;
			break;
			
		case 4810:
			ContactResponse ctr = new ContactResponse(message);
			AuthManager.getInstance().dispatchContact(ctr);
			break;
			
		case 4805:
			AccountListResponse alr = new AccountListResponse(message);
			AuthManager.getInstance().dispatchAccountList(alr);
			break;
			
		case 4803:
			AccountDetailResponse adr = new AccountDetailResponse(message);
			AuthManager.getInstance().dispatchAccountDetail(adr);
			break;
			
		case 4809:
			ProfileResponse pr = new ProfileResponse(message);
			AuthManager.getInstance().dispatchProfile(pr);
			break;
			
		case 4806:
			NoticeResponse nr = new NoticeResponse(message);
			AuthManager.getInstance().dispatchNotice(nr);
			break;
			
		case 4807:
			ItemResponse ir = new ItemResponse(message);
			AuthManager.getInstance().dispatchItem(ir);
			break;
			
		case 4808:
			LogoutEvent le = new LogoutEvent(message);
			AuthManager.getInstance().dispatchLogout(le);
			break;
			
		case 4802:
			StatementResponse sr = new StatementResponse(message);
			AuthManager.getInstance().dispatchStatement(sr);
			break;
			
		case 4812:
			AlertEvent ae = new AlertEvent(message);
			AuthManager.getInstance().dispatchAlert(ae);;
			break;

		case 4002:
			OrderSummary os = new OrderSummary(message);
			MessageDispatcher.getInstance().dispatch(os);
			break;

		case 4100:
			StatusFlagRecord sfr = new StatusFlagRecord(message);
			MessageDispatcher.getInstance().dispatch(sfr);
			break;
			
		case 4101:
			StatusRecord str = new StatusRecord(message);
			MessageDispatcher.getInstance().dispatch(str);
			break;
			
		case 4102:
			IndexedListRecord ilr = new IndexedListRecord(message);
			MessageDispatcher.getInstance().dispatch(ilr);
			break;
			
		case 4103:
			QuoteListRecord qlr = new QuoteListRecord(message);
			MessageDispatcher.getInstance().dispatch(qlr);
			break;
			
		case 4104:
			AccountBalance ab = new AccountBalance(message);
			MessageDispatcher.getInstance().dispatch(ab);
			break;
			
		case 4105:
			ItemListRecord ilr2 = new ItemListRecord(message);
			MessageDispatcher.getInstance().dispatch(ilr2);
			break;
			
		case 4106:
			ApplicationRecord ar = new ApplicationRecord(message);	
			MessageDispatcher.getInstance().dispatch(ar);
			break;
			
		case 4107:
			
			NamedListRecord nlr = new NamedListRecord(message);
			MessageDispatcher.getInstance().dispatch(nlr);
			break;

		case 4200:
			QuoteRecord qr = new QuoteRecord(message);
			MessageDispatcher.getInstance().dispatch(qr);
			break;
			
		case 4201:
			DetailRecord dr = new DetailRecord(message);
			MessageDispatcher.getInstance().dispatch(dr);
			break;
			
		case 4202:
			EntryGroup eg = new EntryGroup(message);
			MessageDispatcher.getInstance().dispatch(eg);
			break;
			
		case 4203:
			SimpleRecord sr2 = new SimpleRecord(message);
			MessageDispatcher.getInstance().dispatch(sr2);
			break;
			
		case 4204:
			OrderAck oa = new OrderAck(message);
			MessageDispatcher.getInstance().dispatch(oa);
			break;
			
		case 4205:
			OrderPreCheck opc = new OrderPreCheck(message);
			MessageDispatcher.getInstance().dispatch(opc);
			break;
			
		case 4206:
			Invoice inv = new Invoice(message);
			MessageDispatcher.getInstance().dispatch(inv);
			break;
			
		case 4211:
			Reference ref = new Reference(message);
			MessageDispatcher.getInstance().dispatch(ref);
			break;
			
		case 4212:
			OrderDetailExtended ode = new OrderDetailExtended(message);
			MessageDispatcher.getInstance().dispatch(ode);
			break;
			
		case 4213:
			Deposit dep = new Deposit(message);
			MessageDispatcher.getInstance().dispatch(dep);
			break;
			
		case 4214:
			CountRecord cr2 = new CountRecord(message);
			MessageDispatcher.getInstance().dispatch(cr2);
			break;
			
		case 4215:
			TradeRecord tr2 = new TradeRecord(message);
			MessageDispatcher.getInstance().dispatch(tr2);
			break;
			
		case 4216:
			ResetEvent re = new ResetEvent(message);
			MessageDispatcher.getInstance().dispatch(re);
			break;
			
		case 4217:
			Report rpt = new Report(message);
			MessageDispatcher.getInstance().dispatch(rpt);
			break;
			
		case 4218:
			TradeOrder to = new TradeOrder(message);
			MessageDispatcher.getInstance().dispatch(to);
			break;
			
		case 4219:
			EmptyRecord er = new EmptyRecord(message);
			MessageDispatcher.getInstance().dispatch(er);
			break;
			
		case 4221:
			OrderDetail od = new OrderDetail(message);
			MessageDispatcher.getInstance().dispatch(od);
			break;
			
		case 4222:
			Receipt rcp = new Receipt(message);
			MessageDispatcher.getInstance().dispatch(rcp);
			break;
			
		case 4223:
			LoanInfo li = new LoanInfo(message);
			MessageDispatcher.getInstance().dispatch(li);
			break;
			
		case 4300:
			SummaryRecord sr4 = new SummaryRecord(message);
			MessageDispatcher.getInstance().dispatch(sr4);
			break;
			
		case 4400:
			DetailRecord2 dr2 = new DetailRecord2(message);
			MessageDispatcher.getInstance().dispatch(dr2);
			break;
			
		case 4404:
			OrderAck2 oa2 = new OrderAck2(message);
			MessageDispatcher.getInstance().dispatch(oa2);
			break;
			
		case 4500:
			ListRecord lr2 = new ListRecord(message);
			// As with 4006, SessionConfig is updated before listeners receive the record.
			SessionConfig.getInstance().setLastMessage(lr2.getName());
			SessionConfig.getInstance().setSymbolNames(lr2.getItems());
			MessageDispatcher.getInstance().dispatch(lr2);
			break;
			
		case 4501:
			BasicRecord br = new BasicRecord(message);
			// The quote is stored in ClockManager before listeners are told.
			ClockManager.getInstance().putQuote(br);
			MessageDispatcher.getInstance().dispatch(br);
			break;
			
		case 4600:
			try {
				// Only a fourth field of exactly 001 produces an OrderResponse; other values are
				// ignored, and a line with fewer than four fields throws
				// ArrayIndexOutOfBoundsException, which the empty catch absorbs.
				String[] tokens = message.split("\t");
				String errorCode = tokens[3];
				if ("001".equals(errorCode)) {
					OrderResponse order = new OrderResponse(message);
					MessageDispatcher.getInstance().dispatch(order);
				}
			} catch (Exception ex) {}
			break;
			
		}
		
	}
	
	/**
	 * Only forwards the current message, so classification must run before dispatch reads
	 * messageType.
	 */
	private synchronized void classifyMessage() {
		
		detectType(message);
		
	}
	
	/**
	 * Clearing the type here keeps a short line at -1 instead of reusing the previous frame's
	 * code, so call this before each parse.
	 */
	public synchronized void setBuffer(ByteBuffer source) {
		messageType = -1;
		buffer = source;
	}
	
	public synchronized void parse() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		// Absolute get leaves the buffer's position and limit unchanged; a buffer at position 0
		// gives an empty array.
		byte[] buf = new byte[buffer.position()];
		for (int i =  0; i < buf.length; i ++) {
			buf[i] = buffer.get(i);
		}
		
		try {
			String msg = "";
			
			// The session key bytes passed here are the 8-byte trailer that saveTrailer stored
			// from the previous frame.
			byte[] key = BlowfishCrypto.decrypt(buf,
					SessionConfig.getInstance().getKeyBytes(),
					SessionConfig.getInstance().getSessionKeyBytes());
			
			try {
				// Decodes as Big5, falling back to the platform default charset when Big5 is
				// unavailable.
				msg = new String(key, "Big5");
			} catch (UnsupportedEncodingException e) {
				msg = new String(key);
			}
			
			// Keeps the text before the first CRLF; without one, indexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException, which reaches the caller after the finally
			// block.
			this.message = msg.substring(0, msg.indexOf("\r\n"));
			
			// Removes any stray newline or carriage return left inside the line, then trims outer
			// whitespace.
			this.message = this.message.replaceAll("\\n", "");
			this.message = this.message.replaceAll("\\r", "");
			this.message = this.message.trim();
			
			MessageLog.log("PARSE", message);
			
			classifyMessage();
			
			dispatch();
		} catch (NoSuchProviderException e) {
			
		} finally {
			// Runs in finally, so the trailer is saved even when decryption, decoding or dispatch
			// throws; if it throws itself, that exception replaces any earlier one.
			saveTrailer(buf);
		}
	}
}
