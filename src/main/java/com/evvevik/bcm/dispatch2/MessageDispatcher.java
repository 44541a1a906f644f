/*
 * Fans decoded incoming messages out to registered listeners. Callers register a listener of a
 * given kind under a byte handle, and each dispatch overload walks the map for one listener kind
 * and calls one callback with the message on every entry. Several listener kinds receive more than
 * one message type, each through a different callback. Every public instance method synchronizes
 * on the single instance, so registration, removal and delivery from different threads never
 * overlap, and each callback runs on the thread that called dispatch.
 */
package com.evvevik.bcm.dispatch2;

import com.evvevik.bcm.listener2.AccountBalanceListener;
import com.evvevik.bcm.listener2.AccountSummaryListener;
import com.evvevik.bcm.listener2.AlertListener;
import com.evvevik.bcm.listener2.BeneficiaryListener;
import com.evvevik.bcm.listener2.BranchListener;
import com.evvevik.bcm.listener2.CardInfoListener;
import com.evvevik.bcm.listener2.ConfirmationOrderListener;
import com.evvevik.bcm.listener2.ContactListener;
import com.evvevik.bcm.listener2.DocumentListener;
import com.evvevik.bcm.listener2.LimitListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.listener2.OfferListener;
import com.evvevik.bcm.listener2.ProductListener;
import com.evvevik.bcm.listener2.QuoteListener;
import com.evvevik.bcm.listener2.ReceiptPortfolioListener;
import com.evvevik.bcm.listener2.ReferenceDepositListener;
import com.evvevik.bcm.listener2.ReminderListener;
import com.evvevik.bcm.listener2.ReportInsuranceListener;
import com.evvevik.bcm.listener2.RequestLedgerListener;
import com.evvevik.bcm.listener2.ScheduleListener;
import com.evvevik.bcm.listener2.TariffListener;
import com.evvevik.bcm.listener2.TemplateListener;
import com.evvevik.bcm.listener2.TransferResultListener;
import com.evvevik.bcm.message.response.OrderResponse;
import com.evvevik.bcm.order.model.AccountBalance;
import com.evvevik.bcm.order.model.ApplicationRecord;
import com.evvevik.bcm.order.model.BasicRecord;
import com.evvevik.bcm.order.model.CountRecord;
import com.evvevik.bcm.order.model.Deposit;
import com.evvevik.bcm.order.model.DetailRecord;
import com.evvevik.bcm.order.model.DetailRecord2;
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
import com.evvevik.bcm.order.model.ResetEvent;
import com.evvevik.bcm.order.model.Report;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.order.model.StatusFlagRecord;
import com.evvevik.bcm.order.model.StatusRecord;
import com.evvevik.bcm.order.model.SummaryRecord;
import com.evvevik.bcm.order.model.TradeOrder;
import com.evvevik.bcm.order.model.TradeRecord;

import java.util.concurrent.ConcurrentHashMap;

public class MessageDispatcher
{	
	/**
	 * The constructor is private, so this eagerly built object is the only instance.
	 */
	private static MessageDispatcher instance = new MessageDispatcher();
	
	/**
	 * Each map holds at most one listener per handle, so a byte handle allows up to 256 listeners
	 * of one kind; ConcurrentHashMap iterators tolerate changes made during a walk without
	 * throwing ConcurrentModificationException.
	 */
	private ConcurrentHashMap<Byte, CardInfoListener> cardInfoListeners = null;
	private ConcurrentHashMap<Byte, ConfirmationOrderListener> confirmationOrderListeners = null;
	private ConcurrentHashMap<Byte, ReferenceDepositListener> referenceDepositListeners = null;
	
	private ConcurrentHashMap<Byte, ReceiptPortfolioListener> receiptPortfolioListeners = null;
	private ConcurrentHashMap<Byte, ReportInsuranceListener> reportInsuranceListeners = null;
	private ConcurrentHashMap<Byte, QuoteListener> quoteListeners = null;
	private ConcurrentHashMap<Byte, TariffListener> tariffListeners = null;
	private ConcurrentHashMap<Byte, NotificationListener> notificationListeners = null;
	private ConcurrentHashMap<Byte, MessageListener> messageListeners = null;
	private ConcurrentHashMap<Byte, ContactListener> contactListeners = null;
	private ConcurrentHashMap<Byte, DocumentListener> documentListeners = null;
	private ConcurrentHashMap<Byte, RequestLedgerListener> requestLedgerListeners = null;
	private ConcurrentHashMap<Byte, ScheduleListener> scheduleListeners = null;
	private ConcurrentHashMap<Byte, TransferResultListener> transferResultListeners = null;
	private ConcurrentHashMap<Byte, ReminderListener> reminderListeners = null;
	private ConcurrentHashMap<Byte, AlertListener> alertListeners = null;
	private ConcurrentHashMap<Byte, LimitListener> limitListeners = null;
	private ConcurrentHashMap<Byte, OfferListener> offerListeners = null;
	private ConcurrentHashMap<Byte, ProductListener> productListeners = null;
	private ConcurrentHashMap<Byte, BranchListener> branchListeners = null;
	private ConcurrentHashMap<Byte, AccountSummaryListener> accountSummaryListeners = null;
	private ConcurrentHashMap<Byte, TemplateListener> templateListeners = null;
	private ConcurrentHashMap<Byte, BeneficiaryListener> beneficiaryListeners = null;
	private ConcurrentHashMap<Byte, AccountBalanceListener> accountBalanceListeners = null;
	
	
	/**
	 * Creates all 24 maps up front, so the null checks in the dispatch methods pass for the
	 * instance built here.
	 */
	private MessageDispatcher()
	{
	    beneficiaryListeners = new ConcurrentHashMap<Byte, BeneficiaryListener>();
        accountBalanceListeners = new ConcurrentHashMap<Byte, AccountBalanceListener>();
        cardInfoListeners = new ConcurrentHashMap<Byte, CardInfoListener>();
        confirmationOrderListeners = new ConcurrentHashMap<Byte, ConfirmationOrderListener>();
        referenceDepositListeners = new ConcurrentHashMap<Byte, ReferenceDepositListener>();
        receiptPortfolioListeners = new ConcurrentHashMap<Byte, ReceiptPortfolioListener>();
        quoteListeners = new ConcurrentHashMap<Byte, QuoteListener>();
        tariffListeners = new ConcurrentHashMap<Byte, TariffListener>();
        notificationListeners = new ConcurrentHashMap<Byte, NotificationListener>();
        messageListeners = new ConcurrentHashMap<Byte, MessageListener>();
        contactListeners = new ConcurrentHashMap<Byte, ContactListener>();
        documentListeners = new ConcurrentHashMap<Byte, DocumentListener>();
        requestLedgerListeners = new ConcurrentHashMap<Byte, RequestLedgerListener>();
        scheduleListeners = new ConcurrentHashMap<Byte, ScheduleListener>();
        transferResultListeners = new ConcurrentHashMap<Byte, TransferResultListener>();
        reminderListeners = new ConcurrentHashMap<Byte, ReminderListener>();
        alertListeners = new ConcurrentHashMap<Byte, AlertListener>();
        limitListeners = new ConcurrentHashMap<Byte, LimitListener>();
        offerListeners = new ConcurrentHashMap<Byte, OfferListener>();
        productListeners = new ConcurrentHashMap<Byte, ProductListener>();
        branchListeners = new ConcurrentHashMap<Byte, BranchListener>();
        accountSummaryListeners = new ConcurrentHashMap<Byte, AccountSummaryListener>();
        templateListeners = new ConcurrentHashMap<Byte, TemplateListener>();
    reportInsuranceListeners = new ConcurrentHashMap<Byte, ReportInsuranceListener>();
	}
	
	public static MessageDispatcher getInstance()
	{
	    return instance;
	}	
	
	
	/**
	 * Removing a handle that was never registered does nothing; the byte is boxed to a Byte that
	 * equals any Byte of the same value, so it matches the key stored by register.
	 */
	public synchronized void unregisterBeneficiaryListener(byte handle)
	{
	    beneficiaryListeners.remove(handle);
	}
	
	/**
	 * Storing under a handle already in use silently replaces the earlier listener of that kind,
	 * and ConcurrentHashMap rejects a null listener with NullPointerException; the same holds for
	 * every register overload. An object implementing several listener interfaces must be cast to
	 * pick an overload and needs one register call per interface. Account-summary listeners
	 * receive only StatusFlagRecord.
	 */
	public synchronized void register(byte handle, AccountSummaryListener listener)
    {
        accountSummaryListeners.put(handle, listener);
    }

	public synchronized void register(byte handle, CardInfoListener listener)
    {
        cardInfoListeners.put(handle, listener);
    }
    
	 public synchronized void register(byte handle, BeneficiaryListener listener)
    {
        beneficiaryListeners.put(handle, listener);
    }
    public synchronized void register(byte handle, TransferResultListener listener)
    {
        transferResultListeners.put(handle, listener);
    }
    
	public synchronized void register(byte handle, ConfirmationOrderListener listener)
	{
		confirmationOrderListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, ReceiptPortfolioListener listener)
	{
		receiptPortfolioListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, ReferenceDepositListener listener)
	{
		referenceDepositListeners.put(handle, listener);
	}	
	
	public synchronized void register(byte handle, QuoteListener listener)
	{
		quoteListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, TariffListener listener)
	{
		tariffListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, NotificationListener listener)
	{
		notificationListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, MessageListener listener)
    {
        messageListeners.put(handle, listener);
    }
	
	public synchronized void register(byte handle, ContactListener listener)
	{
		contactListeners.put(handle, listener);
	}
		
	public synchronized void register(byte handle, ReminderListener listener)
	{
		reminderListeners.put(handle, listener);
	}	
	
	public synchronized void register(byte handle, AlertListener listener)
	{
		alertListeners.put(handle, listener);
	}	
	
	public synchronized void register(byte handle, LimitListener listener)
	{
		limitListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, ProductListener listener)
	{
		productListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, BranchListener listener)
	{
		branchListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, ReportInsuranceListener listener)
	{
		reportInsuranceListeners.put(handle, listener);
	}
	
	/**
	 * A listener registered here receives four message types, OrderAck, OrderPreCheck,
	 * SimpleRecord and Invoice, each through its own callback.
	 */
	public synchronized void register(byte handle, RequestLedgerListener listener)
	{
		requestLedgerListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, ScheduleListener listener)
	{
		scheduleListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, TemplateListener listener)
	{
		templateListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, AccountBalanceListener listener)
	{
		accountBalanceListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, DocumentListener listener)
	{
		documentListeners.put(handle, listener);
	}
	
	public synchronized void register(byte handle, OfferListener listener)
	{
		offerListeners.put(handle, listener);
	}
	
	
	
	/**
	 * Delivery walks the keys in the map's own order, not necessarily registration order, and
	 * looks each listener up again by key. The overload used is fixed at compile time by the
	 * argument's declared type, not its runtime class. A listener that blocks stalls every other
	 * dispatch, register and unregister call until it returns. OrderResponse is the only message
	 * sent to transfer-result listeners.
	 */
	public synchronized void dispatch(final OrderResponse msg)
	{
		if (transferResultListeners != null)
			for (Byte key : transferResultListeners.keySet()) 
				transferResultListeners.get(key).onStatusEvent(msg);
	}
	
	
    /**
     * StatusFlagRecord reaches account-summary listeners through onAccountSummary, and no other
     * message type reaches that map.
     */
    public synchronized void dispatch(final StatusFlagRecord msg)
	{
		if (accountSummaryListeners != null)
			for (Byte key : accountSummaryListeners.keySet()) 
				accountSummaryListeners.get(key).onAccountSummary(msg);
	}
	
    
	/**
	 * CountRecord reaches confirmation-order listeners through onConfirmation; ResetEvent and
	 * TradeRecord reach the same map through other callbacks.
	 */
	public synchronized void dispatch(final CountRecord msg)
	{
		if (confirmationOrderListeners != null)
			for (Byte key : confirmationOrderListeners.keySet()) 
				confirmationOrderListeners.get(key).onConfirmation(msg);
	}
	
	/**
	 * Receipt reaches receipt-portfolio listeners through onReceipt; LoanInfo and OrderDetail use
	 * the same map.
	 */
	public synchronized void dispatch(final Receipt msg)
	{
		if (receiptPortfolioListeners != null)
			for (Byte key : receiptPortfolioListeners.keySet()) 
				receiptPortfolioListeners.get(key).onReceipt(msg);
	}
	
	/**
	 * Reference reaches reference-deposit listeners through onReference; Deposit and
	 * OrderDetailExtended share that map.
	 */
	public synchronized void dispatch(final Reference msg)
	{
		if (referenceDepositListeners != null)
			for (Byte key : referenceDepositListeners.keySet()) 
				referenceDepositListeners.get(key).onReference(msg);
	}	
	
	/**
	 * Report reaches report-insurance listeners through onReport; EmptyRecord and TradeOrder share
	 * that map.
	 */
	public synchronized void dispatch(final Report msg)
	{
		if (reportInsuranceListeners != null)
			for (Byte key : reportInsuranceListeners.keySet()) 
				reportInsuranceListeners.get(key).onReport(msg);
	}
	
	/**
	 * OrderAck is the first of four message types sent to request-ledger listeners, this one
	 * through onRequest.
	 */
	public synchronized void dispatch(final OrderAck msg)
	{
		if (requestLedgerListeners != null)
			for (Byte key : requestLedgerListeners.keySet()) 
				requestLedgerListeners.get(key).onRequest(msg);
	}
		
    /**
     * OrderPreCheck reaches the same request-ledger listeners through onResponse.
     */
    public synchronized void dispatch(final OrderPreCheck msg)
	{
		if (requestLedgerListeners != null)
			for (Byte key : requestLedgerListeners.keySet()) 
				requestLedgerListeners.get(key).onResponse(msg);
	}
	
	/**
	 * ListRecord is the only message type routed to schedule listeners.
	 */
	public synchronized void dispatch(final ListRecord msg)
	{
		if (scheduleListeners != null)
			for (Byte key : scheduleListeners.keySet()) 
				scheduleListeners.get(key).onSchedule(msg);
	}  
	
    /**
     * StatusRecord is the only message type routed to template listeners.
     */
    public synchronized void dispatch(final StatusRecord msg)
	{
		if (templateListeners != null)
			for (Byte key : templateListeners.keySet()) 
				templateListeners.get(key).onTemplate(msg);
	}	
	
    
    /**
     * DetailRecord goes to account-balance listeners, while the AccountBalance message type goes
     * to alert listeners instead.
     */
    public synchronized void dispatch(final DetailRecord msg)
	{
		if (accountBalanceListeners != null)
			for (Byte key : accountBalanceListeners.keySet()) 
				accountBalanceListeners.get(key).onAccountBalance(msg);
	}	
	
    
    
	/**
	 * SimpleRecord reaches request-ledger listeners through onLedger.
	 */
	public synchronized void dispatch(final SimpleRecord msg)
	{
		if (requestLedgerListeners != null)
			for (Byte key : requestLedgerListeners.keySet()) 
				requestLedgerListeners.get(key).onLedger(msg);
	} 
	
	/**
	 * QuoteRecord goes to card-info listeners; quote listeners receive OrderSummary instead.
	 */
	public synchronized void dispatch(final QuoteRecord msg)
	{
		if (cardInfoListeners != null)
			for (Byte key : cardInfoListeners.keySet()) 
				cardInfoListeners.get(key).onCardInfo(msg);
	} 
	
	/**
	 * FlagSetRecord is the only message type routed to beneficiary listeners.
	 */
	public synchronized void dispatch(final FlagSetRecord msg)
	{
		if (beneficiaryListeners != null)
			for (Byte key : beneficiaryListeners.keySet()) 
				beneficiaryListeners.get(key).onBeneficiary(msg);
	}
	
	/**
	 * ResetEvent reaches confirmation-order listeners through onSubscriptionEvent.
	 */
	public synchronized void dispatch(final ResetEvent msg)
	{
		if (confirmationOrderListeners != null)
			for (Byte key : confirmationOrderListeners.keySet()) 
				confirmationOrderListeners.get(key).onSubscriptionEvent(msg);
	} 
	
	/**
	 * LoanInfo reaches receipt-portfolio listeners through onLoanInfo.
	 */
	public synchronized void dispatch(final LoanInfo msg)
	{
		if (receiptPortfolioListeners != null)
			for (Byte key : receiptPortfolioListeners.keySet()) 
				receiptPortfolioListeners.get(key).onLoanInfo(msg);
	} 
	
	/**
	 * Deposit reaches reference-deposit listeners through onDeposit.
	 */
	public synchronized void dispatch(final Deposit msg)
	{
		if (referenceDepositListeners != null)
			for (Byte key : referenceDepositListeners.keySet()) 
				referenceDepositListeners.get(key).onDeposit(msg);
	} 
	
	/**
	 * EmptyRecord reaches report-insurance listeners through onInsurance.
	 */
	public synchronized void dispatch(final EmptyRecord msg)
	{
		if (reportInsuranceListeners != null)
			for (Byte key : reportInsuranceListeners.keySet()) 
				reportInsuranceListeners.get(key).onInsurance(msg);
	}
	
	/**
	 * Invoice is the fourth message type for request-ledger listeners, delivered through
	 * onInvoice.
	 */
	public synchronized void dispatch(final Invoice msg)
	{
		if (requestLedgerListeners != null)
			for (Byte key : requestLedgerListeners.keySet()) 
				requestLedgerListeners.get(key).onInvoice(msg);
	}
	
	

	
	/**
	 * TradeRecord reaches confirmation-order listeners through onOrder.
	 */
	public synchronized void dispatch(final TradeRecord msg)
	{
		if (confirmationOrderListeners != null)
			for (Byte key : confirmationOrderListeners.keySet()) 
				confirmationOrderListeners.get(key).onOrder(msg);
	}
	
	/**
	 * OrderDetail reaches receipt-portfolio listeners through onPortfolio.
	 */
	public synchronized void dispatch(final OrderDetail msg)
	{
		if (receiptPortfolioListeners != null)
			for (Byte key : receiptPortfolioListeners.keySet()) 
				receiptPortfolioListeners.get(key).onPortfolio(msg);
	}
	
	/**
	 * OrderDetailExtended has its own overload, separate from OrderDetail, and goes to
	 * reference-deposit listeners through onSecurity, so the declared argument type decides which
	 * map is walked.
	 */
	public synchronized void dispatch(final OrderDetailExtended msg)
	{
		if (referenceDepositListeners != null)
			for (Byte key : referenceDepositListeners.keySet()) 
				referenceDepositListeners.get(key).onSecurity(msg);
	} 
	
	/**
	 * OrderSummary is the only message type routed to quote listeners.
	 */
	public synchronized void dispatch(final OrderSummary msg)
	{
		if (quoteListeners != null)
			for (Byte key : quoteListeners.keySet()) 
				quoteListeners.get(key).onQuote(msg);
	}
	
	/**
	 * BasicRecord is the only message type routed to tariff listeners.
	 */
	public synchronized void dispatch(final BasicRecord msg)
	{
		if (tariffListeners != null)
			for (Byte key : tariffListeners.keySet()) 
				tariffListeners.get(key).onTariff(msg);
	}
	
	/**
	 * EntryGroup is the only message type routed to notification listeners.
	 */
	public synchronized void dispatch(final EntryGroup msg)
	{
		if (notificationListeners != null)
			for (Byte key : notificationListeners.keySet()) 
				notificationListeners.get(key).onNotification(msg);
	}
	
	/**
	 * DetailRecord2 goes to message listeners, separately from DetailRecord, which goes to
	 * account-balance listeners.
	 */
	public synchronized void dispatch(final DetailRecord2 msg)
	{
		if (messageListeners != null)
			for (Byte key : messageListeners.keySet()) 
				messageListeners.get(key).onMessage(msg);
	}
	
	/**
	 * OrderAck2 goes to contact listeners, while OrderAck goes to request-ledger listeners.
	 */
	public synchronized void dispatch(final OrderAck2 msg)
	{
		if (contactListeners != null)
			for (Byte key : contactListeners.keySet()) 
				contactListeners.get(key).onContact(msg);
	}
	
	
	/**
	 * SummaryRecord is the only message type routed to document listeners.
	 */
	public synchronized void dispatch(final SummaryRecord msg)
	{
		if (documentListeners != null)
			for (Byte key : documentListeners.keySet()) 
				documentListeners.get(key).onDocument(msg);
	}
	
	
	/**
	 * ItemListRecord is the only message type routed to reminder listeners.
	 */
	public synchronized void dispatch(final ItemListRecord msg)
	{
		if (reminderListeners != null)
			for (Byte key : reminderListeners.keySet()) 
				reminderListeners.get(key).onReminder(msg);
	}
	
	/**
	 * AccountBalance reaches alert listeners through onAlert.
	 */
	public synchronized void dispatch(final AccountBalance msg)
	{
		if (alertListeners != null)
			for (Byte key : alertListeners.keySet()) 
				alertListeners.get(key).onAlert(msg);
	}
	
	/**
	 * QuoteListRecord is the only message type routed to limit listeners.
	 */
	public synchronized void dispatch(final QuoteListRecord msg)
	{
		if (limitListeners != null)
			for (Byte key : limitListeners.keySet()) 
				limitListeners.get(key).onLimit(msg);
	}
	
	/**
	 * NamedListRecord is the only message type routed to offer listeners.
	 */
	public synchronized void dispatch(final NamedListRecord msg)
	{
		if (offerListeners != null)
			for (Byte key : offerListeners.keySet()) 
				offerListeners.get(key).onOffer(msg);
	}
	
	
	/**
	 * IndexedListRecord is the only message type routed to product listeners.
	 */
	public synchronized void dispatch(final IndexedListRecord msg)
	{
		if (productListeners != null)
			for (Byte key : productListeners.keySet()) 
				productListeners.get(key).onProduct(msg);
	}
	
	
	/**
	 * ApplicationRecord is the only message type routed to branch listeners.
	 */
	public synchronized void dispatch(final ApplicationRecord msg)
	{
		if (branchListeners != null)
			for (Byte key : branchListeners.keySet()) 
				branchListeners.get(key).onBranch(msg);
	}
	
	/**
	 * TradeOrder is the third message type for report-insurance listeners, delivered through
	 * onAppointment.
	 */
	public synchronized void dispatch(final TradeOrder msg)
    {
        if (reportInsuranceListeners != null)
            for (Byte key : reportInsuranceListeners.keySet()) 
                reportInsuranceListeners.get(key).onAppointment(msg);
    }
	/**
	 * Removing the handle stops Report, EmptyRecord and TradeOrder delivery to that listener
	 * together.
	 */
	public synchronized void unregisterReportInsuranceListener(byte handle)
	{
		reportInsuranceListeners.remove(handle);
	}
	
	
	public synchronized void unregisterContactListener(byte handle)
	{
		contactListeners.remove(handle);
	}
		
	public synchronized void unregisterMessageListener(byte handle)
	{
		messageListeners.remove(handle);
	}	
	
	
	public synchronized void unregisterTariffListener(byte handle)
	{
		tariffListeners.remove(handle);
	}

	
	public synchronized void unregisterNotificationListener(byte handle)
	{
		notificationListeners.remove(handle);
	}	
	
	
	public synchronized void unregisterReferenceDepositListener(byte handle)
	{
		referenceDepositListeners.remove(handle);
	}
	
	public synchronized void unregisterReceiptPortfolioListener(byte handle)
	{
		receiptPortfolioListeners.remove(handle);
	}
	
	/**
	 * Removing the handle stops CountRecord, ResetEvent and TradeRecord delivery to that listener
	 * together.
	 */
	public synchronized void unregisterConfirmationOrderListener(byte handle)
	{
		confirmationOrderListeners.remove(handle);
	}
	
	public synchronized void unregisterRequestLedgerListener(byte handle)
	{
		requestLedgerListeners.remove(handle);
	}
	
	public synchronized void unregisterScheduleListener(byte handle)
	{
		scheduleListeners.remove(handle);
	}
	
	public synchronized void unregisterTransferResultListener(byte handle)
	{
		transferResultListeners.remove(handle);
	}
	
	public synchronized void unregisterReminderListener(byte handle)
	{
		reminderListeners.remove(handle);
	}
	
	
	public synchronized void unregisterLimitListener(byte handle)
	{
		limitListeners.remove(handle);
	}
	
	public synchronized void unregisterProductListener(byte handle)
	{
		productListeners.remove(handle);
	}
	
	public synchronized void unregisterBranchListener(byte handle)
	{
		branchListeners.remove(handle);
	}
	
	public synchronized void unregisterAlertListener(byte handle)
	{
		alertListeners.remove(handle);
	}
	

}
