/*
 * Inflates a disclaimer page, makes its background partly transparent and hands it out through
 * getView for a caller to place on screen. The page consumes every touch that lands on it, so
 * views beneath it don't react while it shows. scrollToTop resets the inner scroll view.
 */
package com.evvevik.bcm.imagechart.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.evvevik.imagechart.resource.R;

public class DisclaimerOverlay implements View.OnTouchListener
{
	private View				pageView		= null;
	private LayoutInflater		inflater		= null;
	private ScrollView			scrollView		= null;

	public DisclaimerOverlay(Context context)
	{
		super();
		initView(context);
	}

	private void initView(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pageView = inflater.inflate(R.layout.disclaimer_page_layout, null);

		// Alpha 200 out of 255 keeps the background partly see-through; this changes the drawable
		// that was inflated with the layout.
		pageView.getBackground().setAlpha(200);

		// Converts 5 dp to pixels for the screen density, for example 10 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

		pageView.setPadding(padding, padding, padding, padding);

		pageView.setOnTouchListener(this);

		scrollView = (ScrollView) pageView.findViewById(R.id.disclaimer_scrollview);
	}

	public View getView()
	{
		return pageView;
	}

	public void scrollToTop()
	{
		scrollView.scrollTo(0, 0);
		scrollView.computeScroll();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true marks the event as consumed; the listener is registered only on pageView.
		if (v.equals(pageView))
			return true;
		else
			return false;
	}
}
