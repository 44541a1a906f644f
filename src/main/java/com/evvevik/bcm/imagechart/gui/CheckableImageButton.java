/*
 * An ImageButton with the same checked handling as CheckableButton: a private flag, set through
 * setChecked or toggle, is merged into the drawable state whenever the view rebuilds it. Here
 * onCreateDrawableState is widened to public.
 */
package com.evvevik.bcm.imagechart.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class CheckableImageButton extends ImageButton implements Checkable
{
	private boolean	checked		= false;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckableImageButton(Context context)
	{
		super(context);
	}

	public CheckableImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CheckableImageButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		this.checked = checked;
		refreshDrawableState();
	}

	@Override
	public void toggle()
	{
		setChecked(!checked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		// The extra slot is reserved for the one entry in CHECKED_STATE_SET, which is merged only
		// while checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
