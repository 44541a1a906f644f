/*
 * Month-and-year picker dialog. It keeps a selected year between 1900 and the current year (GMT+8)
 * and a month from 1 to 12, and on Done it passes the year followed by the formatted month to the
 * listener. The plus and minus buttons step the values on click. Holding a button, by long press
 * or by holding DPAD_CENTER or ENTER, starts a single-thread scheduler that posts a message every
 * 100 ms to a handler, which applies the step on the thread that built the dialog. Releasing or
 * cancelling the touch, or releasing the key, shuts the scheduler down.
 */
package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MonthNames;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.listener.OnTextSelectedListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DatePickerDialog extends BaseDialog implements View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener {

	
	/**
	 * Runs on the scheduler thread and only posts a message, so the selection and views are
	 * changed by the handler and not by this thread; the two flags pick one of four message codes.
	 */
	private class RepeatTask implements Runnable {

		private boolean year = true;
		private boolean increase = true;
		
		public RepeatTask (boolean year, boolean increase) {
			this.increase = increase;
			this.year = year;
		}

		public void run() {
			if (increase) {
				handler.sendEmptyMessage(year ? MSG_INCREMENT_YEAR : MSG_INCREMENT_MONTH);
			} else {
				handler.sendEmptyMessage(year ? MSG_DECREMENT_YEAR : MSG_DECREMENT_MONTH);
			}
 		}
	}

	/**
	 * Message codes read by DatePickerHandler; each maps to one step method.
	 */
	private static final int MSG_INCREMENT_YEAR = 2;
	private static final int MSG_DECREMENT_YEAR = 3;
	private static final int MSG_INCREMENT_MONTH = 4;
	private static final int MSG_DECREMENT_MONTH = 5;
	
	/**
	 * Static, so it is shared by every dialog instance; it guards repeatExecutor and longPressed
	 * against touch, key and long-click callbacks that start or stop the repeat.
	 */
	private static final Object lock = new Object();
	
	private final Context context;
	private OnTextSelectedListener listener = null;
	
	/**
	 * Set by onLongClick and cleared by stopRepeat; onTouch starts a repeat only while it is true,
	 * so an ordinary tap does not repeat.
	 */
	private boolean longPressed = false;
	private TextView titleView = null;
	private Button doneButton = null;
	private Button cancelButton = null;
	private ImageButton yearPlusButton = null;
	private ImageButton yearMinusButton = null;
	private TextView yearView = null;
	private ImageButton monthPlusButton = null;
	private ImageButton monthMinusButton = null;
	private TextView monthView = null;
	
	/**
	 * The month is 1-based (1 to 12), unlike Calendar months, and indexes the MonthNames lists
	 * directly.
	 */
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private int maxYear = 0;
	private int minYear = 0;
	
	private DatePickerHandler handler = null;
	
	/**
	 * Non-null only while a hold is repeating; stopRepeat resets it to null so the next hold
	 * builds a new executor, since a shut-down executor cannot be reused.
	 */
	private ScheduledExecutorService repeatExecutor = null;
	
	private void stopRepeat() {
		synchronized (lock) {
			if (repeatExecutor != null) {
				repeatExecutor.shutdownNow();
				repeatExecutor = null;
			}
			longPressed = false;
		}
	}
	
	/**
	 * Does nothing when an executor already exists, so a second hold during a repeat keeps the
	 * first direction; the first step comes 100 ms after the call.
	 */
	private void startRepeat(boolean year, boolean increase) {
		synchronized (lock) {
			if (repeatExecutor == null) {
				repeatExecutor = Executors.newSingleThreadScheduledExecutor();
				repeatExecutor.scheduleAtFixedRate(new RepeatTask(year, increase), 100, 100, TimeUnit.MILLISECONDS);
			}
		}
	}
	
	/**
	 * @param originalDate initial selection in the form yyyyMM..., or null for the default
	 */
	public DatePickerDialog(Context context, final OnTextSelectedListener listener, String originalDate) {
		super(context);
		
		// Built without a Looper argument, so it handles messages on the thread running this
		// constructor.
		handler = new DatePickerHandler(this);
		
		this.listener = listener;
		// The back key does not close the dialog; Done and Cancel dismiss it.
		setCancelable(false);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature has to run before setContentView adds the content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		setContentView(R.layout.dialog_date_picker);
		
		this.context = context;
		
		titleView = (TextView)findViewById(R.id.tv_title);
		doneButton = (Button)findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		yearPlusButton = (ImageButton)findViewById(R.id.ibtn_year_plus);
		yearPlusButton.setOnClickListener(this);
		yearPlusButton.setOnKeyListener(this);
		yearPlusButton.setOnTouchListener(this);
		yearPlusButton.setOnLongClickListener(this);
		
		yearMinusButton = (ImageButton)findViewById(R.id.ibtn_year_minus);
		yearMinusButton.setOnClickListener(this);
		yearMinusButton.setOnKeyListener(this);
		yearMinusButton.setOnTouchListener(this);
		yearMinusButton.setOnLongClickListener(this);
		
		monthPlusButton = (ImageButton)findViewById(R.id.ibtn_month_plus);
		monthPlusButton.setOnClickListener(this);
		monthPlusButton.setOnKeyListener(this);
		monthPlusButton.setOnTouchListener(this);
		monthPlusButton.setOnLongClickListener(this);
		
		monthMinusButton = (ImageButton)findViewById(R.id.ibtn_month_minus);
		monthMinusButton.setOnClickListener(this);
		monthMinusButton.setOnKeyListener(this);
		monthMinusButton.setOnTouchListener(this);
		monthMinusButton.setOnLongClickListener(this);
		
		yearView = (TextView)findViewById(R.id.tv_year);
		monthView = (TextView)findViewById(R.id.tv_month);
		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		minYear = 1900;
		maxYear = calendar.get(Calendar.YEAR);

		// The default selection is January of the year eighteen years before the current GMT+8
		// year.
		selectedYear = calendar.get(Calendar.YEAR) - 18;
		selectedMonth = 1;
		
		// Fills the labels and title with the defaults; the block below overwrites them when an
		// initial date is given.
		updateViews();
		
		if (originalDate != null) {
			Calendar selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			
			// Characters 0 to 3 are read as the year and 4 to 5 as the month, so a month field of
			// "03" gives 3; the string needs at least six characters here.
			int year = Integer.parseInt(originalDate.substring(0, 4));
			int month = Integer.parseInt(originalDate.substring(4, 6));
			
			// Calendar months are 0-based, so month 3 is set as index 2; this calendar only
			// supplies localized month names. The parsed year is not held to minYear..maxYear.
			selectedCalendar.set(year, month - 1, 1);
			yearView.setText(context.getResources().getString(R.string.year_display_formatter, year));
			monthView.setText(selectedCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
			
			// English puts the long month name before the year in the title; other languages put
			// the year first, through the same format string.
			if ("en".equals(AppSettings.getInstance().getLanguage2())) {
				titleView.setText(getContext().getString(
						R.string.date_picker_title_display, 
						selectedCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US),
						context.getResources().getString(R.string.year_display_formatter, year)));
			} else {
				titleView.setText(getContext().getString(
						R.string.date_picker_title_display, 
						context.getResources().getString(R.string.year_display_formatter, year),
						selectedCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
			}
			
			selectedYear = year;
			selectedMonth = month;
		}
	}
	
	/**
	 * Rebuilds both labels and the title from selectedYear and selectedMonth; every step method
	 * calls it, even when a bound blocks the change.
	 */
	private void updateViews() {
		yearView.setText(context.getResources().getString(R.string.year_display_formatter, selectedYear));
		monthView.setText(MonthNames.shortMonthNames.get(selectedMonth));
		
		if ("en".equals(AppSettings.getInstance().getLanguage2())) {
			titleView.setText(getContext().getString(
					R.string.date_picker_title_display, 
					context.getString(MonthNames.longMonthNames.get(selectedMonth)),
					context.getResources().getString(R.string.year_display_formatter, selectedYear)));
		} else {
			titleView.setText(getContext().getString(
					R.string.date_picker_title_display, 
					context.getResources().getString(R.string.year_display_formatter, selectedYear),
					context.getString(MonthNames.longMonthNames.get(selectedMonth))));
		}
	}
	
	/**
	 * Stops at 12 without carrying into the next year; decrementMonth likewise stops at 1.
	 */
	private void incrementMonth() {
		if (selectedMonth < 12) {
			selectedMonth++;
		}
		updateViews();
	}
	
	private void decrementMonth() {
		if (selectedMonth > 1) {
			selectedMonth--;
		}
		updateViews();
	}

	/**
	 * Holds the year within minYear..maxYear, so at the current year further increments leave it
	 * unchanged.
	 */
	private void incrementYear() {
		if (selectedYear < maxYear) {
			selectedYear++;
		}
		updateViews();
	}
	
	private void decrementYear() {
		if (selectedYear > minYear) {
			selectedYear--;
		}
		updateViews();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(doneButton)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(selectedYear);
			buffer.append(getContext().getString(R.string.month_formatter, selectedMonth));
			// The listener is called before the dialog is dismissed.
			listener.onTextSelected(buffer.toString());
			dismiss();
		}  else if (v.equals(cancelButton)) {
			dismiss();
		} else if (v.equals(yearPlusButton)) {
			incrementYear();
		} else if (v.equals(yearMinusButton)) {
			decrementYear();
		} else if (v.equals(monthPlusButton)) {
			incrementMonth();
		} else if (v.equals(monthMinusButton)) {
			decrementMonth();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handle = false;
		
		// DPAD_CENTER or ENTER
		if (keyCode == 23 || keyCode == 66) {
			handle = true;
		}
		
		boolean up = false;
		if (event.getAction()==KeyEvent.ACTION_UP) {
			up = true;
		}
		
		boolean down = false;
		if (event.getAction()==KeyEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
			down = true;
		}
		
		// A held key starts repeating on its down event without waiting for a long press, and
		// key-up stops it.
		if (handle && up) {
			stopRepeat();
		} else if (handle && down) {
			if (v.equals(monthPlusButton)) {
				startRepeat(false, true);
			} else if (v.equals(monthMinusButton)) {
				startRepeat(false, false);
			} else if (v.equals(yearPlusButton)) {
				startRepeat(true, true);
			} else if (v.equals(yearMinusButton)) {
				startRepeat(true, false);
			}
		}
		
		// Returning false leaves the key to the button's own handling, so the click still fires.
		return false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Marks the hold so onTouch will start the repeat; later move events call startRepeat
		// again, which does nothing while an executor runs.
		longPressed = true;
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		// Simulate a touch down so that the repeat starts while the button is held
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, v.getLeft(), v.getTop(), 0);
		onTouch(v, event);
		event.recycle();
		// Returning true consumes the long press, so lifting the finger does not also fire
		// onClick.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean stop = false;
		// Up or cancel always stops the repeat, whichever button received it.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			stop = true;
		}
		
		boolean increase = false;
		if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			increase = true;
		}
		
		if (stop) {
			stopRepeat();
		} else if (increase && longPressed) {
			if (v.equals(monthPlusButton)) {
				startRepeat(false, true);
			} else if (v.equals(monthMinusButton)) {
				startRepeat(false, false);
			} else if (v.equals(yearPlusButton)) {
				startRepeat(true, true);
			} else if (v.equals(yearMinusButton)) {
				startRepeat(true, false);
			}
		}
		// Returning false keeps the button's own press, click and long-click detection, which
		// onLongClick relies on.
		return false;
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// The width is the screen width less a tenth, and the height equals the screen width; for
		// example, 1080 px gives 972 by 1080.
		lp.width = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDisplayMetrics().widthPixels / 10;
		lp.height = context.getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(lp);
		
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a closed dialog
	 * reachable.
	 */
	private static class DatePickerHandler extends Handler {

		private final WeakReference<DatePickerDialog> dialog;
		
		public DatePickerHandler(DatePickerDialog dialog) {
			this.dialog = new WeakReference<DatePickerDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			DatePickerDialog dpd = dialog.get();
			switch (msg.what) {
			case MSG_INCREMENT_MONTH :
				dpd.incrementMonth();
				break;
			case MSG_DECREMENT_MONTH :
				dpd.decrementMonth();
				break;
			case MSG_INCREMENT_YEAR :
				dpd.incrementYear();
				break;
			case MSG_DECREMENT_YEAR :
				dpd.decrementYear();
				break;
			default : 
				super.handleMessage(msg);
			}
		}
	}
}
