/*
 * Tracks the last clicked view so the host activity can refresh its popup when the user clicks a
 * different view, and dismisses the popup on every click.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.view.View;

import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;

public abstract class BaseClickHandler implements View.OnClickListener
{
	protected BaseActivity activity = null;
	private View lastClicked = null;

	protected BaseClickHandler(BaseActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		if ( lastClicked !=null && !view.equals(lastClicked) ){
			activity.updatePopup();
		}

		activity.dismissPopup();
		lastClicked = view;
	}
}
