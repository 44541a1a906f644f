/*
 * Maps application status labels that arrive as text to a string resource and a colour resource,
 * grouping the statuses into yellow, red and green.
 */
package com.evvevik.bcm.stocktrading.ipo.errors;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

public enum IpoStatus {
	RECEIVED("Received", R.string.ipo_status_received, R.color.order_status_yellow),
	INVALID("Invalid", R.string.ipo_status_invalid, R.color.order_status_red),
	PROCESSING("Processing", R.string.ipo_status_processing, R.color.order_status_yellow),
	CANCELED("Cancelled", R.string.ipo_status_cancelled, R.color.order_status_red),
	ALLOTED("Alloted", R.string.ipo_status_alloted, R.color.order_status_green);

	private static HashMap<String, IpoStatus> labelLookup = new HashMap<String, IpoStatus>(); 

	private final String label;
	private final int labelResId;
	private final int colorResId;

	IpoStatus(String label, int labelResId, int colorResId) {
		this.label = label;
		this.labelResId = labelResId;
		this.colorResId = colorResId;
	}

	/**
	 * The lookup is filled on the first call from every constant's label. Matching is exact and
	 * case-sensitive, so "Cancelled" finds CANCELED while the enum name itself does not, and an
	 * unknown label returns null.
	 */
	public static synchronized IpoStatus fromLabel(String label) {
		if (labelLookup.isEmpty()) {
			synchronized(labelLookup) {
				for(IpoStatus status : IpoStatus.values()) {
					labelLookup.put(status.label, status);
				}
			}
		}
		return labelLookup.get(label);
	}

	public int getLabelResId() {
		return labelResId;
	}
	
	public int getColorResId() {
		return colorResId;
	}
}
