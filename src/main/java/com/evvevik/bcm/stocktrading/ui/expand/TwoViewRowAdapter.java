/*
 * Supplies ExpandableRowAdapter's toggle and detail views by looking up two fixed ids inside each
 * row returned by the wrapped adapter.
 */
package com.evvevik.bcm.stocktrading.ui.expand;

import android.view.View;
import android.widget.ListAdapter;

public class TwoViewRowAdapter extends ExpandableRowAdapter {

	/**
	 * Holds the constructor's toggleViewId.
	 */
	private int expandViewId;
	private int detailViewId;
	
	public TwoViewRowAdapter(ListAdapter wrappedAdapter, int toggleViewId, int detailViewId) {
		super(wrappedAdapter);
		this.expandViewId = toggleViewId;
		this.detailViewId = detailViewId;
	}
	
	@Override
	public View getToggleView(View parent) {
		return parent.findViewById(this.expandViewId);
	}
	
	@Override
	public View getDetailView(View parent) {
		return parent.findViewById(this.detailViewId);
	}
}
