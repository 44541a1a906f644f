/*
 * Abstract base for keypad dialogs. The constructor only stores settings. onCreate makes the
 * window untitled, undimmed and transparent, lets the subclass set its layout through initContent,
 * then looks up the title, display and digit buttons and routes their clicks to the subclass's
 * onClick. show applies the stored gravity and size once the window exists, and a press that
 * starts outside the window dismisses the dialog.
 */
package com.evvevik.bcm.stocktrading.ui.keypad;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;

public abstract class BaseKeyboardDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Key codes passed to KeyListener.dispatchKey alongside typed text; InputKeyboardDialog sends
	 * ENTER when a value is committed.
	 */
	public enum Key {
		
		ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE,
		TRIPLE_ZERO, BACKSPACE, AC, DOT, ENTER;
	}
	
	protected final Context context;
	protected final KeyListener listener;
	protected final boolean secureIndicator;
	protected final int flags;
	
	protected View contextView = null;
	
	protected TextView displayView = null;
	
	protected TextView titleView = null;
	
	protected Button digitButton1 = null;
	protected Button digitButton2 = null;
	protected Button digitButton3 = null;
	protected Button digitButton4 = null;
	protected Button digitButton5 = null;
	protected Button digitButton6 = null;
	protected Button digitButton7 = null;
	protected Button digitButton8 = null;
	protected Button digitButton9 = null;
	protected Button digitButton0 = null;
	
	/**
	 * Applied in show; a titleResId of 0 or less leaves the layout's own title text.
	 */
	private final int titleResId, width, height, gravity;
	
	/**
	 * Typed text; null until onCreate creates it.
	 */
	protected StringBuffer input = null;
	
	protected BaseKeyboardDialog(Context context, View contentView, KeyListener listener, int titleResId, boolean cancelable, int flags, int gravity, int width, int height) {
		super(context);
		this.contextView = contentView;
		this.listener = listener;
		this.titleResId = titleResId;
		this.gravity = gravity;
		this.context = context;
		this.secureIndicator = cancelable;
		this.flags = flags;
		this.width = width;
		this.height = height;
		
	}
	
	/**
	 * Must set the content view. Its layout needs btn_0 to btn_9, whose click listeners are set
	 * right after, and tv_title when titleResId is positive.
	 */
	protected abstract void initContent();
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		// Only an ACTION_DOWN outside the window's hit rect dismisses; the event is still passed
		// on to normal dispatch.
		if(!dialogBounds.contains((int)ev.getX(), (int)ev.getY()) && ev.getAction()==MotionEvent.ACTION_DOWN){
			dismiss();
		}
	    return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before initContent so that it comes before
		// setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initContent();
		titleView = (TextView)findViewById(R.id.tv_title);
        if(titleResId>0) titleView.setText(titleResId);
        displayView = (TextView)findViewById(R.id.tv_display);
        digitButton1 = (Button)findViewById(R.id.btn_1);
        // Subclasses must supply onClick; every digit button reports there.
        digitButton1.setOnClickListener(BaseKeyboardDialog.this);
        digitButton2 = (Button)findViewById(R.id.btn_2);
        digitButton2.setOnClickListener(BaseKeyboardDialog.this);
        digitButton3 = (Button)findViewById(R.id.btn_3);
        digitButton3.setOnClickListener(BaseKeyboardDialog.this);
        digitButton4 = (Button)findViewById(R.id.btn_4);
        digitButton4.setOnClickListener(BaseKeyboardDialog.this);
        digitButton5 = (Button)findViewById(R.id.btn_5);
        digitButton5.setOnClickListener(BaseKeyboardDialog.this);
        digitButton6 = (Button)findViewById(R.id.btn_6);
        digitButton6.setOnClickListener(BaseKeyboardDialog.this);
        digitButton7 = (Button)findViewById(R.id.btn_7);
        digitButton7.setOnClickListener(BaseKeyboardDialog.this);
        digitButton8 = (Button)findViewById(R.id.btn_8);
        digitButton8.setOnClickListener(BaseKeyboardDialog.this);
        digitButton9 = (Button)findViewById(R.id.btn_9);
        digitButton9.setOnClickListener(BaseKeyboardDialog.this);
        digitButton0 = (Button)findViewById(R.id.btn_0);
        digitButton0.setOnClickListener(BaseKeyboardDialog.this);
        input = new StringBuffer();
	}
	
	@Override
	public void show() {
		super.show();
		// Set after super.show so the window already exists; verticalMargin 0.1 moves the dialog a
		// tenth of the screen height away from the gravity edge.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = gravity;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.verticalMargin = 0.1f;
        getWindow().setAttributes(layoutParams);
	}
}
