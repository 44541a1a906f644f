package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView subclass that always reports itself as focused, so it
 * always shows the "focused" style.
 */
public class AlwaysFocusedTextView extends TextView
{

	/**
	 * All constructors funnel into the three-argument one, which adds nothing beyond the
	 * superclass.
	 */
	public AlwaysFocusedTextView(Context context)
	{
		this(context, null, 0);
	}

	public AlwaysFocusedTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AlwaysFocusedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	/**
	 * Reports focus regardless of the real focus state, so focus-dependent styling stays on.
	 */
	@Override
	public boolean isFocused()
	{
		return true;
	}

	/**
	 * Only passes on focus gains; focus losses are ignored.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		// Dropping focus losses keeps the superclass from undoing its focused state.
		if (gainFocus)
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// Window focus losses are dropped the same way; only gains reach the superclass.
		if (hasWindowFocus)
			super.onWindowFocusChanged(hasWindowFocus);
	}

}
