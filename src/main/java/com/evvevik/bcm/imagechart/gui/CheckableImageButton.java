package com.evvevik.bcm.imagechart.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class CheckableImageButton extends ImageButton implements Checkable
{
	private boolean	checked		= false;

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
	}

	@Override
	public void toggle()
	{
		checked = !checked;
	}
}
