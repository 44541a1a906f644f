/*
 * Base for on-screen numeric keypad dialogs. onCreate hides the title and dimming, lets the
 * subclass set the content view through setupLayout, then binds the title, display and ten digit
 * buttons and starts an empty input buffer. Subclasses handle clicks in onClick, edit input and
 * report results to the KeypadListener along with the anchor view. show applies the constructor's
 * gravity and size, and a touch down outside the dialog dismisses it.
 */
package com.evvevik.bcm.imagechart.gui.ui.keypad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.imagechart.gui.ui.keypad.listener.KeypadListener;
import com.evvevik.imagechart.resource.R;

public abstract class KeypadDialog extends Dialog implements View.OnClickListener {

	/** Variable Declarations **/

	// Enum
	public enum Key {
		/**
		 * Keys a listener may be told about through onKeyEntered; the dialogs shown here only ever
		 * report ENTER.
		 */
		ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TRIPLE_ZERO, BACKSPACE, AC, DOT, ENTER
	};

	protected final Context context;
	protected final boolean groupingUsed;
	// Variables
	protected final KeypadListener listener;
	/**
	 * Limit on input length in characters, checked before each append; zero or less means no
	 * limit.
	 */
	protected final int maxLength;

	private final int titleRes;
	private final int gravity;
	private final int width;
	private final int height;

	protected View anchorView = null;
	/**
	 * Created in onCreate, so it is null until the dialog is first created; the subclass click
	 * handlers use it.
	 */
	protected StringBuffer input = null;

	// View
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

	/** End Variable Declarations **/


	/** Constructor **/

	protected KeypadDialog(Context context, View anchor, KeypadListener listener, int titleRes, boolean groupingUsed, int maxLength, int gravity, int width, int height) {
		super(context);

		this.anchorView = anchor;
		this.listener = listener;
		this.titleRes = titleRes;
		this.gravity = gravity;
		this.context = context;
		this.groupingUsed = groupingUsed;
		this.maxLength = maxLength;
		this.width = width;
		this.height = height;
	}

	/** End Constructor **/


	/** Abstract Method Declaration **/

	protected abstract void setupLayout();

	/** End Abstract Method Declaration **/


	/** Public Methods **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Bounds come from the decor view's hit rectangle and are compared with the event's
		// coordinates; only an ACTION_DOWN outside them dismisses, and the event is still passed
		// on to the superclass.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		if (!dialogBounds.contains((int) event.getX(), (int) event.getY()) && event.getAction() == MotionEvent.ACTION_DOWN) {
			dismiss();
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// FLAG_SECURE keeps the window contents out of screenshots and non-secure displays; the
		// dim is removed and the background made transparent so only the layout itself is drawn.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Must run before the lookups below, which search the layout set here; each subclass
		// layout needs these ids, or the setOnClickListener calls throw.
		setupLayout();

		titleView = (TextView) findViewById(R.id.tv_title);
		// A titleRes of zero or less leaves the layout's own title text.
		if (titleRes > 0)
			titleView.setText(titleRes);

		displayView = (TextView) findViewById(R.id.tv_display);

		digitButton1 = (Button) findViewById(R.id.btn_1);
		digitButton1.setOnClickListener(this);
		digitButton2 = (Button) findViewById(R.id.btn_2);
		digitButton2.setOnClickListener(this);
		digitButton3 = (Button) findViewById(R.id.btn_3);
		digitButton3.setOnClickListener(this);
		digitButton4 = (Button) findViewById(R.id.btn_4);
		digitButton4.setOnClickListener(this);
		digitButton5 = (Button) findViewById(R.id.btn_5);
		digitButton5.setOnClickListener(this);
		digitButton6 = (Button) findViewById(R.id.btn_6);
		digitButton6.setOnClickListener(this);
		digitButton7 = (Button) findViewById(R.id.btn_7);
		digitButton7.setOnClickListener(this);
		digitButton8 = (Button) findViewById(R.id.btn_8);
		digitButton8.setOnClickListener(this);
		digitButton9 = (Button) findViewById(R.id.btn_9);
		digitButton9.setOnClickListener(this);
		digitButton0 = (Button) findViewById(R.id.btn_0);
		digitButton0.setOnClickListener(this);

		input = new StringBuffer();
	}

	@Override
	public void show() {
		super.show();

		// Set after super.show so they apply to the shown window; horizontalMargin is a fraction
		// of the width.
		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.gravity = gravity;
		params.width = width;
		params.height = height;
		params.horizontalMargin = 0.1f;

		getWindow().setAttributes(params);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** End Public Methods **/
}
