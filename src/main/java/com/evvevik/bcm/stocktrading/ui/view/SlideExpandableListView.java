/*
 * ListView that wraps a given ListAdapter in a TwoViewRowAdapter, using the ids of each row's main
 * and expandable views, and installs the wrapper as its adapter.
 */
package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvevik.bcm.stocktrading.ui.expand.TwoViewRowAdapter;

public class SlideExpandableListView extends ListView {
	private TwoViewRowAdapter slideAdapter;

	public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideExpandableListView(Context context) {
		super(context);
	}
	
	/**
	 * Each call replaces the previous wrapper; a plain setAdapter call skips the wrapping.
	 */
	public void setSlideAdapter(ListAdapter adapter, int mainViewId, int expandableViewId) {
		slideAdapter = new TwoViewRowAdapter(adapter, mainViewId, expandableViewId);
		super.setAdapter(slideAdapter);
	}
}
