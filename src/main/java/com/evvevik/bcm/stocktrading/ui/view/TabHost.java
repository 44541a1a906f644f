package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class TabHost extends android.widget.TabHost {

	public TabHost(Context context) {
		this(context, null);
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Forwards the window focus change only to the current tab's view.
	 */
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		// super is never called, so other children never get the event; with no current view
		// nothing is dispatched.
		if (getCurrentView() != null) {
			getCurrentView().dispatchWindowFocusChanged(hasFocus);
		}
	}
}
