/*
 * Lists the order states the app can show and, for each, the label text that identifies it plus
 * brief text, detail text and colour resource ids. fromLabel turns a label string back into its
 * constant through a map built on first use, and the getters expose the resource ids.
 */
package com.evvevik.bcm.stocktrading.trade.ordertype;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

public enum OrderStatus {
	
	/**
	 * Colours group the states: red for CANCELLED, REJECTED and UNEXECUTED, green for fully or
	 * partially executed and the partial cancel and reject states, yellow for every other state.
	 */
	AMEND_CANCEL_FAIL("Amend/Cancel Fail",
			R.string.amend_cancel_fail_brief, R.string.amend_cancel_fail_detail, R.color.order_status_yellow),
	
	/**
	 * Labels are matched exactly, case and punctuation included, so the apostrophe in Rec'd must
	 * appear in the looked-up string too.
	 */
	AMEND_CANCEL_RECD("Amend/Cancel Rec'd",
			R.string.amend_cancel_recd_brief, R.string.amend_cancel_recd_detail, R.color.order_status_yellow),
	
	AMENDING("Amending",
			R.string.amending_brief, R.string.amending_detail, R.color.order_status_yellow),
	
	APPROVAL_FAIL("Approval Fail",
			R.string.approval_fail_brief, R.string.approval_fail_detail, R.color.order_status_yellow),
	
	APPROVAL_REQUIRED("Approval Required",
			R.string.approval_required_brief, R.string.approval_required_detail, R.color.order_status_yellow),
	
	APPROVAL_SUCCESS("Approval Success",
			R.string.approval_success_brief, R.string.approval_success_detail, R.color.order_status_yellow),
	
	APPROVED("Approved",
			R.string.approved_brief, R.string.approved_detail, R.color.order_status_yellow),
			
	APPROVING("Approving",
			R.string.approving_brief, R.string.approving_detail, R.color.order_status_yellow),
	
	CANCELLED("Cancelled",
			R.string.cancelled_brief, R.string.cancelled_detail, R.color.order_status_red),
			
	FULLY_EXECUTED("Fully Executed",
			R.string.fully_executed_brief, R.string.fully_executed_detail, R.color.order_status_green),

	FULLY_EXECUTED_AMENDMENT_FAILED("Fully Executed (Amendment Failed)",
			R.string.fully_executed_amendment_failed_brief, R.string.fully_executed_amendment_failed_detail, R.color.order_status_green),

	OVERRIDE_FAIL("Override Fail",
			R.string.override_fail_brief, R.string.override_fail_detail, R.color.order_status_yellow),
	
	OVERRIDE_REQUIRED("Override Required",
			R.string.override_required_brief, R.string.override_required_detail, R.color.order_status_yellow),

	OVERRIDE_SUCCESS("Override Success",
			R.string.override_success_brief, R.string.override_success_detail, R.color.order_status_yellow),
			
	OVERRIDED("Overrided",
			R.string.overrided_brief, R.string.overrided_detail, R.color.order_status_yellow),
	
	OVERRIDING("Overriding",
			R.string.overriding_brief, R.string.overriding_detail, R.color.order_status_yellow),
			
	PARTIALLY_CANCELLED("Partially Cancelled",
			R.string.partially_cancel_brief, R.string.partially_cancel_detail, R.color.order_status_green),
						
	PARTIALLY_EXECUTED("Partially Executed",
			R.string.partially_executed_brief, R.string.partially_executed_detail, R.color.order_status_green),
		
	PARTIALLY_REJECTED("Partially Rejected",
			R.string.partially_rejected_brief, R.string.partially_rejected_detail, R.color.order_status_green),
		
	PROCESSING("Processing",
			R.string.processing_brief, R.string.processing_detail, R.color.order_status_yellow),
		
	QUEUING("Queuing",
			R.string.queuing_brief, R.string.queuing_detail, R.color.order_status_yellow),
		
	RECEIVED("Received",
			R.string.received_brief, R.string.received_detail, R.color.order_status_yellow),

	REJECTED("Rejected",
			R.string.rejected_brief, R.string.rejected_detail, R.color.order_status_red),
	
	UNEXECUTED("Unexecuted",
			R.string.unexecuted_brief, R.string.unexecuted_detail, R.color.order_status_red);
	
	/**
	 * Enum constructors run once per constant while the class loads, before any call to fromLabel
	 * can fill the map.
	 */
	OrderStatus(String label, int briefRes, int detailRes, int colorRes) {
		this.label = label;
		this.briefRes = briefRes;
		this.detailRes = detailRes;
		this.colorRes = colorRes;
	}
	
	/**
	 * label has no getter; only fromLabel reads it, when building the map.
	 */
	private String label;
	private int briefRes;
	private int detailRes;
	private int colorRes;
	
	/**
	 * Starts empty and is filled on the first fromLabel call; nothing here clears it afterwards.
	 */
	private static HashMap<String, OrderStatus> byLabel = new HashMap<String, OrderStatus>();
	
	/**
	 * The method-level synchronized locks the class, so only one thread at a time can test and
	 * fill the map and no caller sees it half built; the inner lock on the map is taken while
	 * already holding that class lock.
	 */
	public static synchronized OrderStatus fromLabel(String label) {
		if(byLabel.isEmpty()) {
			synchronized (byLabel) {
				for(OrderStatus item : values()) {
					byLabel.put(item.label, item);
				}
			}
		}
		// Returns null for any label with no constant, such as a misspelled one; HashMap allows a
		// null key, so a null label also returns null instead of throwing.
		return byLabel.get(label);
	}
	
	public int getBriefRes() {
		return briefRes;
	}
	
	public int getDetailRes() {
		return detailRes;
	}
	
	public int getColorRes() {
		return colorRes;
	}
	
}
