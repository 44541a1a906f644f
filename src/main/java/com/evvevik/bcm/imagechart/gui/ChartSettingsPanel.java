/*
 * Builds and drives a chart settings panel: it inflates a layout, registers itself as click
 * listener on every button and text-spinner, and mirrors each user choice into the ChartSettings
 * singleton. The constructor must run loadBitmaps before buildView, because loadBitmaps obtains
 * the inflater and the background and icon drawables that buildView applies. Choices arrive either
 * through onClick, which flips paired checkable buttons, swaps their backgrounds and writes the
 * matching setting, or through a SpinnerDialog whose onConfirm callback writes the picked label
 * back into its TextView and converts it to a code. Paired helpers translate between labels and
 * codes by comparing against string resources. When a setting is written, settingsListener is told
 * with the fixed byte 0x02, while the two parameter buttons call chartRequestListener instead.
 */
package com.evvevik.bcm.imagechart.gui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.bcm.imagechart.gui.listeners.ByteSelectListener;
import com.evvevik.bcm.imagechart.gui.listeners.ChartSelectionListener;
import com.evvevik.bcm.imagechart.gui.listeners.SpinnerActionListener;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.imagechart.gui.tables.ChartTables;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.imagechart.gui.ui.SpinnerDialog;
import com.evvevik.imagechart.param.WidgetSlotMap;
import com.evvevik.imagechart.res.R;

import java.util.ArrayList;

/**
 * Acts as its own touch, click, byte-select and spinner-dialog listener, so every callback lands
 * in this object and tells views apart by comparing them with the stored fields.
 */
public class ChartSettingsPanel
implements View.OnClickListener, View.OnTouchListener, ByteSelectListener, SpinnerActionListener
{
	/**
	 * Set in loadBitmaps and used by buildView, so it is null until the constructor has run
	 * loadBitmaps.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Root of the inflated layout; returned by getView, and the one view onTouch returns true for.
	 */
	private View panelView = null;

	/**
	 * Receives 0x02 after each settings write made here, and also whatever onByteSelected relays,
	 * whatever byte arrived there.
	 */
	private ByteSelectListener settingsListener = null;
	/**
	 * Used only by the two parameter buttons, which call onIndexSelected first and onTypeSelected
	 * second.
	 */
	private ChartSelectionListener chartRequestListener = null;

	// Chart option buttons background
	private BitmapDrawable leftmostSelectedBackground = null;
	private BitmapDrawable leftmostBackground = null;
	private BitmapDrawable middleSelectedBackground = null;
	private BitmapDrawable middleBackground = null;
	private BitmapDrawable rightmostSelectedBackground = null;
	private BitmapDrawable rightmostBackground = null;
	/**
	 * Standalone pair used only by the volume button through applyLeftImageBackground, apart from
	 * the positional left, middle and right pairs.
	 */
	private BitmapDrawable selectedBackground = null;
	private BitmapDrawable normalBackground = null;
	/**
	 * Icons set once in buildView as the images of the four chart buttons.
	 */
	private BitmapDrawable candleIcon = null;
	private BitmapDrawable lineIcon = null;
	private BitmapDrawable ohlcIcon = null;
	private BitmapDrawable volumeIcon = null;

	// Duration and tick frequency spinners
	private TextView durationSpinner = null;
	/**
	 * Shows the tick label; the values it may take depend on the duration currently shown in
	 * durationSpinner.
	 */
	private TextView tickFrequencySpinner = null;
	/**
	 * Arrow buttons beside each spinner TextView; clicking either the text or its arrow opens the
	 * same dialog.
	 */
	private ImageButton durationSpinnerButton = null;
	private ImageButton tickFrequencySpinnerButton = null;

	// Chart type spinners
	private TextView taChartTypeSpinner = null;
	/**
	 * Declared as AutoResizeTextView, but here it is used only through setText, getText and
	 * setVisibility like the other spinners.
	 */
	private AutoResizeTextView lowerLayerChartTypeSpinner = null;
	private ImageButton taChartTypeSpinnerButton = null;
	private ImageButton lowerLayerChartTypeSpinnerButton = null;
	/**
	 * Created in buildView and refilled in place by the same-named builder methods, which return
	 * these very lists.
	 */
	private ArrayList<String> taChartTypeLabels = null;
	private ArrayList<String> lowerLayerChartTypeLabels = null;

	// Chart option buttons
	private CheckableImageButton candleChartButton = null;
	/**
	 * Candle, line and OHLC form an exclusive group kept in step by onClick; the volume button
	 * toggles on its own.
	 */
	private CheckableImageButton lineChartButton = null;
	private CheckableImageButton ohlcChartButton = null;
	private CheckableImageButton volumeChartButton = null;
	/**
	 * Each on/off pair is kept opposite: after buildView and after every onClick branch that
	 * changes it, exactly one of the two is checked.
	 */
	private CheckableButton taChartOnButton = null;
	private CheckableButton taChartOffButton = null;
	/**
	 * Parameter buttons are plain Buttons; only their visibility is managed, not a checked state.
	 */
	private Button taChartParamButton = null;
	private CheckableButton lowerLayerOnButton = null;
	private CheckableButton lowerLayerOffButton = null;
	private Button lowerLayerParamButton = null;

	/**
	 * Kept for helpers that take no Context argument, such as durationLabels and
	 * tickFrequencyLabels, and for building SpinnerDialogs.
	 */
	private Context context = null;

	/**
	 * Stores both listeners and the context before building, because buildView reads
	 * context-dependent labels and registers this object on every control; nothing is notified
	 * during construction.
	 */
	public ChartSettingsPanel(Context context, ByteSelectListener settingsListener, ChartSelectionListener chartRequestListener)
	{
		this.settingsListener = settingsListener;
		this.chartRequestListener = chartRequestListener;
		this.context = context;

		// Load bitmaps for background selector (Different color when selected)
		loadBitmaps(context);

		buildView(context);

	}

	/**
	 * Returns the root made once in the constructor; buildView is private and called only there,
	 * so the same view is returned each time.
	 */
	public View getView()
	{
		return panelView;
	}

	/**
	 * Returning true consumes touches that reach the panel background, so they stop at the panel
	 * instead of passing to views underneath; any other view returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return v.equals(panelView);
	}

	/**
	 * Ignores the incoming byte and passes the fixed 0x02 on to settingsListener.
	 */
	@Override
	public void onByteSelected(byte type)
	{
		settingsListener.onByteSelected((byte)0x02);
	}

	/**
	 * Only displays the given codes: nothing is written to ChartSettings and no listener is
	 * called. A code absent from the label switches gives a null label.
	 */
	public void setDurationAndTick(byte durationType, byte tickFrequencyType)
	{
		durationSpinner.setText(durationLabel(context, durationType));
		tickFrequencySpinner.setText(tickFrequencyLabel(tickFrequencyType, context));
	}

	/**
	 * Cancelling a dialog leaves both the shown text and the stored settings as they were.
	 */
	@Override
	public void onCancel(View view)
	{

	}

	/**
	 * Called when a SpinnerDialog confirms; the view is the TextView the dialog was built with,
	 * and it alone picks the branch.
	 */
	@Override
	public void onConfirm(View view, String selectedValue)
	{
		if(view.equals(durationSpinner))
		{
			durationSpinner.setText(selectedValue);
			// A new duration resets the tick to the first slot listed for it, since the previous
			// tick may not be allowed. Example: confirming the one-day label parses to 0x02, so
			// the tick text becomes the label of slotsByWidget.get(0x02)[0].
			ArrayList<String> tickLabels = tickFrequencyLabels(parseDurationLabel(context, selectedValue));
			tickFrequencySpinner.setText(tickLabels.get(0));

			// Both codes are written and the listener notified only if either differs from the
			// stored main/sub indicator types, so confirming the same choice again fires nothing.
			if(ChartSettings.getInstance().getMainIndicatorType() != parseDurationLabel(context, selectedValue)
				|| ChartSettings.getInstance().getSubIndicatorType() != parseTickLabel(context, tickFrequencySpinner.getText().toString()))
			{
				ChartSettings.getInstance().setMainIndicatorType(parseDurationLabel(context, selectedValue.toString()));
				ChartSettings.getInstance().setSubIndicatorType(parseTickLabel(context, tickFrequencySpinner.getText().toString()));
				settingsListener.onByteSelected((byte)0x02);
			}
		}
		else if(view.equals(tickFrequencySpinner))
		{
			// Duration is read back from its TextView so both stored codes are rewritten together,
			// as in the duration branch.
			tickFrequencySpinner.setText(selectedValue);

			if(ChartSettings.getInstance().getMainIndicatorType() != parseDurationLabel(context, durationSpinner.getText().toString())
				|| ChartSettings.getInstance().getSubIndicatorType() != parseTickLabel(context, tickFrequencySpinner.getText().toString()))
			{
				ChartSettings.getInstance().setMainIndicatorType(parseDurationLabel(context, durationSpinner.getText().toString()));
				ChartSettings.getInstance().setSubIndicatorType(parseTickLabel(context, tickFrequencySpinner.getText().toString()));
				settingsListener.onByteSelected((byte)0x02);
			}

		}
		else if(view.equals(taChartTypeSpinner))
		{
			taChartTypeSpinner.setText(selectedValue);

			// Empties the scale option defaults and adds one entry for the chosen type code.
			// Unlike the duration and tick branches, this notifies even when the same label is
			// confirmed again.
			ChartSettings.getInstance().getDefaultScaleOptions().clear();
			ChartSettings.getInstance().getDefaultScaleOptions().put(taChartTypeCode(context, taChartTypeSpinner.getText().toString()), ChartSettings.getInstance().getScaleOptions(taChartTypeCode(context, taChartTypeSpinner.getText().toString())));

			settingsListener.onByteSelected((byte)0x02);
		}
		else if(view.equals(lowerLayerChartTypeSpinner))
		{
			lowerLayerChartTypeSpinner.setText(selectedValue);

			// Same clear-then-add pattern for the indicator defaults, keyed by the lower-layer
			// code.
			ChartSettings.getInstance().getDefaultIndicatorOptions().clear();
			ChartSettings.getInstance().getDefaultIndicatorOptions().put(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString()), ChartSettings.getInstance().getIndicatorOptions(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString())));

			settingsListener.onByteSelected((byte)0x02);
			
			// Runs after the listener call, and shows the param button only for types that have an
			// entry in ChartTables.indicatorParams.
			if(ChartTables.indicatorParams.get(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString())) != null)
				setLowerParamVisible(true);
			else
				setLowerParamVisible(false);
		}
	}

	private void loadBitmaps(Context context)
	{
		// Fetching the inflater here is why loadBitmaps must precede buildView.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Recycle loaded bitmaps and reset values
		if(leftmostSelectedBackground != null && leftmostSelectedBackground.getBitmap() != null && !leftmostSelectedBackground.getBitmap().isRecycled())
		{
			leftmostSelectedBackground.getBitmap().recycle();
			leftmostSelectedBackground = null;
		}
		leftmostSelectedBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_leftmost_selected));
		
		if(leftmostBackground != null && leftmostBackground.getBitmap() != null && !leftmostBackground.getBitmap().isRecycled())
		{
			leftmostBackground.getBitmap().recycle();
			leftmostBackground = null;
		}
		leftmostBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_leftmost));
		
		// Recycle loaded bitmaps and reset values
		if(middleSelectedBackground != null && middleSelectedBackground.getBitmap() != null && !middleSelectedBackground.getBitmap().isRecycled())
		{
			middleSelectedBackground.getBitmap().recycle();
			middleSelectedBackground = null;
		}
		middleSelectedBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_middle_selected));
		
		if(middleBackground != null && middleBackground.getBitmap() != null && !middleBackground.getBitmap().isRecycled())
		{
			middleBackground.getBitmap().recycle();
			middleBackground = null;
		}
		middleBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_middle));
		
		
		// Recycle loaded bitmaps and reset values
		if(rightmostSelectedBackground != null && rightmostSelectedBackground.getBitmap() != null && !rightmostSelectedBackground.getBitmap().isRecycled())
		{
			rightmostSelectedBackground.getBitmap().recycle();
			rightmostSelectedBackground = null;
		}
		rightmostSelectedBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_rightmost_selected));
		
		if(rightmostBackground != null && rightmostBackground.getBitmap() != null && !rightmostBackground.getBitmap().isRecycled())
		{
			rightmostBackground.getBitmap().recycle();
			rightmostBackground = null;
		}
		rightmostBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_rightmost));
		
		// Recycle loaded bitmaps and reset values
		if(rightmostSelectedBackground != null && rightmostSelectedBackground.getBitmap() != null && !rightmostSelectedBackground.getBitmap().isRecycled())
		{
			rightmostSelectedBackground.getBitmap().recycle();
			rightmostSelectedBackground = null;
		}
		rightmostSelectedBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_rightmost_selected));
		
		if(rightmostBackground != null && rightmostBackground.getBitmap() != null && !rightmostBackground.getBitmap().isRecycled())
		{
			rightmostBackground.getBitmap().recycle();
			rightmostBackground = null;
		}
		rightmostBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_rightmost));
		
		// Recycle loaded bitmaps and reset values
		if(selectedBackground != null && selectedBackground.getBitmap() != null && !selectedBackground.getBitmap().isRecycled())
		{
			selectedBackground.getBitmap().recycle();
			selectedBackground = null;
		}
		selectedBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button_selected));
		
		if(normalBackground != null && normalBackground.getBitmap() != null && !normalBackground.getBitmap().isRecycled())
		{
			normalBackground.getBitmap().recycle();
			normalBackground = null;
		}
		normalBackground = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.background_button));
		
		// Recycle loaded bitmaps and reset values
		if(candleIcon != null && candleIcon.getBitmap() != null && !candleIcon.getBitmap().isRecycled())
		{
			candleIcon.getBitmap().recycle();
			candleIcon = null;
		}
		// Chart icons are reloaded the same way as the backgrounds.
		candleIcon = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.candle_chart_icon));
		
		if(lineIcon != null && lineIcon.getBitmap() != null && !lineIcon.getBitmap().isRecycled())
		{
			lineIcon.getBitmap().recycle();
			lineIcon = null;
		}
		lineIcon = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.line_chart_icon));
		
		if(ohlcIcon != null && ohlcIcon.getBitmap() != null && !ohlcIcon.getBitmap().isRecycled())
		{
			ohlcIcon.getBitmap().recycle();
			ohlcIcon = null;
		}
		ohlcIcon = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.ohlc_chart_icon));
		
		if(volumeIcon != null && volumeIcon.getBitmap() != null && !volumeIcon.getBitmap().isRecycled())
		{
			volumeIcon.getBitmap().recycle();
			volumeIcon = null;
		}
		volumeIcon = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().loadBitmap(context.getResources(), R.drawable.volume_chart_icon));
	}

	/**
	 * Maps a duration code to its localized label. Codes 0x02 to 0x06 and 0x09 to 0x0e are
	 * covered; any other value, such as 0x07, returns null.
	 */
	private String durationLabel(Context context, byte value)
	{
		switch(value)
		{
		case 0x02:

			return context.getText(R.string.one_day_detail_label).toString();

		case 0x03:

			return context.getText(R.string.three_day_detail_label).toString();

		case 0x04:

			return context.getText(R.string.five_day_detail_label).toString();

		case 0x05:

			return context.getText(R.string.ten_day_detail_label).toString();

		case 0x06:

			return context.getText(R.string.twenty_day_detail_label).toString();

		case 0x09:

			return context.getText(R.string.one_month_detail_label).toString();

		case 0x0a:

			return context.getText(R.string.three_month_detail_label).toString();

		case 0x0b:

			return context.getText(R.string.six_month_detail_label).toString();

		case 0x0c:

			return context.getText(R.string.one_year_detail_label).toString();

		case 0x0d:

			return context.getText(R.string.three_year_detail_label).toString();

		case 0x0e:

			return context.getText(R.string.eight_year_detail_label).toString();

		}

		return null;
	}

	/**
	 * Builds a fresh list in ascending code order, so index n matches the n-th case of
	 * durationLabel; buildView relies on index 7 being the six-month label, code 0x0b.
	 */
	private ArrayList<String> durationLabels()
	{
		ArrayList<String> labels = new ArrayList<String>();

		labels.add(context.getText(R.string.one_day_detail_label).toString());
		labels.add(context.getText(R.string.three_day_detail_label).toString());
		labels.add(context.getText(R.string.five_day_detail_label).toString());
		labels.add(context.getText(R.string.ten_day_detail_label).toString());
		labels.add(context.getText(R.string.twenty_day_detail_label).toString());
		labels.add(context.getText(R.string.one_month_detail_label).toString());
		labels.add(context.getText(R.string.three_month_detail_label).toString());
		labels.add(context.getText(R.string.six_month_detail_label).toString());
		labels.add(context.getText(R.string.one_year_detail_label).toString());
		labels.add(context.getText(R.string.three_year_detail_label).toString());
		labels.add(context.getText(R.string.eight_year_detail_label).toString());

		return labels;
	}

	/**
	 * Inverse of durationLabel: compares the label with each resource string in turn and returns
	 * its code, or -1 when none matches, null included. Example: the three-month label returns
	 * 0x0a.
	 */
	private byte parseDurationLabel(Context context, String label)
	{
		if(context.getText(R.string.one_day_detail_label).toString().equals(label))
		{
			return 0x02;
		}
		else if(context.getText(R.string.three_day_detail_label).toString().equals(label))
		{
			return 0x03;
		}
		else if(context.getText(R.string.five_day_detail_label).toString().equals(label))
		{
			return 0x04;
		}
		else if(context.getText(R.string.ten_day_detail_label).toString().equals(label))
		{
			return 0x05;
		}
		else if(context.getText(R.string.twenty_day_detail_label).toString().equals(label))
		{
			return 0x06;
		}
		else if(context.getText(R.string.one_month_detail_label).toString().equals(label))
		{
			return 0x09;
		}
		else if(context.getText(R.string.three_month_detail_label).toString().equals(label))
		{
			return 0x0a;
		}
		else if(context.getText(R.string.six_month_detail_label).toString().equals(label))
		{
			return 0x0b;
		}
		else if(context.getText(R.string.one_year_detail_label).toString().equals(label))
		{
			return 0x0c;
		}
		else if(context.getText(R.string.three_year_detail_label).toString().equals(label))
		{
			return 0x0d;
		}
		else if(context.getText(R.string.eight_year_detail_label).toString().equals(label))
		{
			return 0x0e;
		}
		else
			return -1;
	}

	/**
	 * Covers tick codes 0x02 through 0x0b with no gaps; any other code returns null.
	 */
	private String tickFrequencyLabel(byte value, Context context)
	{
		switch(value)
		{
		case 0x02:

			return context.getText(R.string.one_minutes_tick_detail_label).toString();

		case 0x03:

			return context.getText(R.string.three_minutes_tick_detail_label).toString();

		case 0x04:

			return context.getText(R.string.five_minutes_tick_detail_label).toString();

		case 0x05:

			return context.getText(R.string.ten_minutes_tick_detail_label).toString();

		case 0x06:

			return context.getText(R.string.fifteen_minutes_tick_detail_label).toString();

		case 0x07:

			return context.getText(R.string.thirty_minutes_tick_detail_label).toString();

		case 0x08:

			return context.getText(R.string.one_hour_tick_detail_label).toString();

		case 0x09:

			return context.getText(R.string.one_day_tick_detail_label).toString();

		case 0x0a:

			return context.getText(R.string.one_week_tick_detail_label).toString();

		case 0x0b:

			return context.getText(R.string.one_month_tick_detail_label).toString();

		}

		return null;
	}

	/**
	 * Inverse of tickFrequencyLabel, though it tests labels in a different order; that order
	 * matters only if two resource strings were equal, when the first match wins. Unknown labels
	 * give -1.
	 */
	private byte parseTickLabel(Context context, String label)
	{
		if(context.getText(R.string.fifteen_minutes_tick_detail_label).toString().equals(label))
		{
			return 0x06;
		}
		else if(context.getText(R.string.five_minutes_tick_detail_label).toString().equals(label))
		{
			return 0x04;
		}
		else if(context.getText(R.string.one_day_tick_detail_label).toString().equals(label))
		{
			return 0x09;
		}
		else if(context.getText(R.string.one_hour_tick_detail_label).toString().equals(label))
		{
			return 0x08;
		}
		else if(context.getText(R.string.one_minutes_tick_detail_label).toString().equals(label))
		{
			return 0x02;
		}
		else if(context.getText(R.string.one_month_tick_detail_label).toString().equals(label))
		{
			return 0x0b;
		}
		else if(context.getText(R.string.one_week_tick_detail_label).toString().equals(label))
		{
			return 0x0a;
		}
		else if(context.getText(R.string.ten_minutes_tick_detail_label).toString().equals(label))
		{
			return 0x05;
		}
		else if(context.getText(R.string.thirty_minutes_tick_detail_label).toString().equals(label))
		{
			return 0x07;
		}
		else if(context.getText(R.string.three_minutes_tick_detail_label).toString().equals(label))
		{
			return 0x03;
		}
		else
			return -1;
	}

	/**
	 * Fetches the tick codes allowed for a duration from WidgetSlotMap.slotsByWidget and converts
	 * each to its label in the same order, so index 0 is the default tick used by buildView and
	 * onConfirm. A null lookup makes the for-each loop throw NullPointerException, and a code with
	 * no label adds a null entry.
	 */
	private ArrayList<String> tickFrequencyLabels(byte durationType)
	{
		ArrayList<String> labels = new ArrayList<String>();
		byte[] candidates = WidgetSlotMap.slotsByWidget.get(durationType);

		for(byte candidate : candidates)
		{
			String label = tickFrequencyLabel(candidate, context);
			labels.add(label);
		}

		return labels;
	}

	/**
	 * Refills the shared field list in place and returns it, so the field must already exist,
	 * which buildView ensures. Display order is SMA, EMA, WMA, Parabolic SAR, Bollinger bands.
	 */
	private ArrayList<String> taChartTypeLabels(Context context)
	{
		taChartTypeLabels.clear();

		taChartTypeLabels.add(context.getText(R.string.sma_label).toString());
		taChartTypeLabels.add(context.getText(R.string.ema_label).toString());
		taChartTypeLabels.add(context.getText(R.string.wma_label).toString());
		taChartTypeLabels.add(context.getText(R.string.parabolic_sar_label).toString());
		taChartTypeLabels.add(context.getText(R.string.bollinger_bands_label).toString());

		return taChartTypeLabels;
	}

	/**
	 * Codes do not follow display order: SMA 1, WMA 2, EMA 3, Parabolic SAR 4, Bollinger bands 5.
	 * An unknown label returns null, which callers pass on without checking.
	 */
	private String taChartTypeCode(Context context, String label)
	{
		if(context.getText(R.string.sma_label).toString().equals(label))
			return "1";
		else if(context.getText(R.string.ema_label).toString().equals(label))
			return "3";
		else if(context.getText(R.string.parabolic_sar_label).toString().equals(label))
			return "4";
		else if(context.getText(R.string.wma_label).toString().equals(label))
			return "2";
		else if(context.getText(R.string.bollinger_bands_label).toString().equals(label))
			return "5";

		return null;
	}

	/**
	 * Refills the shared list with the fifteen lower-layer labels, in the same order as their
	 * codes in lowerLayerChartTypeCode.
	 */
	private ArrayList<String> lowerLayerChartTypeLabels(Context context)
	{
		lowerLayerChartTypeLabels.clear();

		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_volume_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_rsi_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_macd_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_mtm_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_roc_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_faststc_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_slowstc_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_williamr_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_obv_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_pvt_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_dmi_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_volume_plus_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_turnover_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_turnover_plus_label).toString());
		lowerLayerChartTypeLabels.add(context.getText(R.string.lower_layer_chart_volatility_label).toString());

		return lowerLayerChartTypeLabels;
	}

	/**
	 * Returns codes "1" to "15" in display order, so list index i maps to code i+1; for example
	 * index 2, the MACD label, gives "3". Unknown labels return null.
	 */
	private String lowerLayerChartTypeCode(Context context, String label)
	{
		if(context.getText(R.string.lower_layer_chart_volume_label).toString().equals(label))
			return "1";
		else if(context.getText(R.string.lower_layer_chart_rsi_label).toString().equals(label))
			return "2";
		if(context.getText(R.string.lower_layer_chart_macd_label).toString().equals(label))
			return "3";
		else if(context.getText(R.string.lower_layer_chart_mtm_label).toString().equals(label))
			return "4";
		else if(context.getText(R.string.lower_layer_chart_roc_label).toString().equals(label))
			return "5";
		else if(context.getText(R.string.lower_layer_chart_faststc_label).toString().equals(label))
			return "6";
		else if(context.getText(R.string.lower_layer_chart_slowstc_label).toString().equals(label))
			return "7";
		else if(context.getText(R.string.lower_layer_chart_williamr_label).toString().equals(label))
			return "8";
		else if(context.getText(R.string.lower_layer_chart_obv_label).toString().equals(label))
			return "9";
		else if(context.getText(R.string.lower_layer_chart_pvt_label).toString().equals(label))
			return "10";
		else if(context.getText(R.string.lower_layer_chart_dmi_label).toString().equals(label))
			return "11";
		else if(context.getText(R.string.lower_layer_chart_volume_plus_label).toString().equals(label))
			return "12";
		else if(context.getText(R.string.lower_layer_chart_turnover_label).toString().equals(label))
			return "13";
		else if(context.getText(R.string.lower_layer_chart_turnover_plus_label).toString().equals(label))
			return "14";
		else if(context.getText(R.string.lower_layer_chart_volatility_label).toString().equals(label))
			return "15";

		return null;
	}

	/**
	 * Depends on the inflater and drawables from loadBitmaps. The layout is inflated with no
	 * parent, so it stays detached until a caller adds getView to a hierarchy.
	 */
	private void buildView(Context context)
	{
		panelView = inflater.inflate(R.layout.setting_page_layout, null);

		// Drawable alpha runs from 0 to 255, so 180 leaves the background about 71 percent opaque.
		panelView.getBackground().setAlpha(180);
		panelView.setOnTouchListener(this);

		// Chart type selection
		candleChartButton = (CheckableImageButton)panelView.findViewById(R.id.candle_chart_button);
		candleChartButton.setOnClickListener(this);
		candleChartButton.setImageDrawable(candleIcon);
		lineChartButton = (CheckableImageButton)panelView.findViewById(R.id.line_chart_button);
		lineChartButton.setOnClickListener(this);
		lineChartButton.setImageDrawable(lineIcon);
		ohlcChartButton = (CheckableImageButton)panelView.findViewById(R.id.ohlc_chart_button);
		ohlcChartButton.setOnClickListener(this);
		ohlcChartButton.setImageDrawable(ohlcIcon);
		volumeChartButton = (CheckableImageButton)panelView.findViewById(R.id.volume_chart_button);
		volumeChartButton.setOnClickListener(this);
		volumeChartButton.setImageDrawable(volumeIcon);
		// Volume button starts from the stored highlight flag and uses the standalone
		// selected/normal pair.
		volumeChartButton.setChecked(ChartSettings.getInstance().getHighlightOn());
		applyLeftImageBackground(volumeChartButton);
		// Technical Analysis
		taChartOnButton = (CheckableButton)panelView.findViewById(R.id.ta_chart_on_button);
		taChartOnButton.setOnClickListener(this);
		taChartOffButton = (CheckableButton)panelView.findViewById(R.id.ta_chart_off_button);
		taChartOffButton.setOnClickListener(this);
		// Lower layer chart on/off
		lowerLayerOnButton = (CheckableButton)panelView.findViewById(R.id.lower_layer_chart_on_button);
		lowerLayerOnButton.setOnClickListener(this);
		lowerLayerOffButton = (CheckableButton)panelView.findViewById(R.id.lower_layer_chart_off_button);
		lowerLayerOffButton.setOnClickListener(this);

		// Duration spinner
		durationSpinner = (TextView)panelView.findViewById(R.id.chart_duration_spinner);
		// Default duration is index 7, the six-month label, code 0x0b; ChartSettings is not
		// written here.
		durationSpinner.setText(durationLabels().get(7));
		durationSpinner.setOnClickListener(this);
		durationSpinnerButton = (ImageButton)panelView.findViewById(R.id.ibtn_chart_duration_spinner);
		durationSpinnerButton.setOnClickListener(this);

		// Tick Frequency spinner
		tickFrequencySpinner = (TextView)panelView.findViewById(R.id.tick_frequency_spinner);
		// Tick starts at the first slot allowed for that duration: the label parses to 0x0b,
		// slotsByWidget.get(0x0b) supplies the codes, and label 0 is shown.
		ArrayList<String> tickLabels = tickFrequencyLabels(parseDurationLabel(context, durationSpinner.getText().toString()));
		tickFrequencySpinner.setText(tickLabels.get(0));
		tickFrequencySpinner.setOnClickListener(this);
		tickFrequencySpinnerButton = (ImageButton)panelView.findViewById(R.id.ibtn_tick_frequency_spinner);
		tickFrequencySpinnerButton.setOnClickListener(this);

		// Upper layer chart type spinner
		taChartTypeSpinner = (TextView)panelView.findViewById(R.id.ta_chart_type_spinner);
		// The list must exist before its builder refills it; the default type is index 0, the SMA
		// label, code "1".
		taChartTypeLabels = new ArrayList<String>();
		taChartTypeLabels(context);
		taChartTypeSpinner.setText(taChartTypeLabels.get(0));
		// Register the selected type's options in the default settings.
		ChartSettings.getInstance().getDefaultScaleOptions().put(taChartTypeCode(context, taChartTypeSpinner.getText().toString()), ChartSettings.getInstance().getScaleOptions(taChartTypeCode(context, taChartTypeSpinner.getText().toString())));
		taChartTypeSpinner.setOnClickListener(this);
		taChartTypeSpinnerButton = (ImageButton)panelView.findViewById(R.id.ibtn_ta_chart_type_spinner);
		taChartTypeSpinnerButton.setOnClickListener(this);
		// Lower chart type spinner
		lowerLayerChartTypeSpinner = (AutoResizeTextView)panelView.findViewById(R.id.lower_layer_chart_type_spinner);
		lowerLayerChartTypeLabels = new ArrayList<String>();
		lowerLayerChartTypeLabels(context);
		// Default lower type is index 2, the MACD label, code "3", registered in the indicator
		// defaults without clearing them first.
		lowerLayerChartTypeSpinner.setText(lowerLayerChartTypeLabels.get(2));
		ChartSettings.getInstance().getDefaultIndicatorOptions().put(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString()), ChartSettings.getInstance().getIndicatorOptions(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString())));
		lowerLayerChartTypeSpinner.setOnClickListener(this);
		lowerLayerChartTypeSpinnerButton = (ImageButton)panelView.findViewById(R.id.ibtn_lower_layer_chart_type_spinner);
		lowerLayerChartTypeSpinnerButton.setOnClickListener(this);

		taChartParamButton = (Button)panelView.findViewById(R.id.ta_chart_param_button);
		taChartParamButton.setOnClickListener(this);
		lowerLayerParamButton = (Button)panelView.findViewById(R.id.lower_layer_chart_param_button);
		lowerLayerParamButton.setOnClickListener(this);

		// getShowTitle decides the lower-layer pair and whether its controls show; the on button
		// takes the leftmost pair and the off button the rightmost pair.
		if(ChartSettings.getInstance().getShowTitle())
		{
			// Show the lower sub-chart
			lowerLayerOnButton.setChecked(true);
			lowerLayerOffButton.setChecked(false);
			setLowerLayerVisible(true);
		}
		else
		{
			// Hide the lower sub-chart
			lowerLayerOnButton.setChecked(false);
			lowerLayerOffButton.setChecked(true);
			setLowerLayerVisible(false);
		}
		// Backgrounds are applied after the checked states are set, because each helper reads
		// isChecked.
		applyTaButtonBackground(lowerLayerOnButton);
		applyLowerButtonBackground(lowerLayerOffButton);

		// getShowVolume decides the upper technical-analysis pair, in the same way as the block
		// above.
		if(ChartSettings.getInstance().getShowVolume())
		{
			// Show the upper Technical Analysis combo boxes.
			taChartOnButton.setChecked(true);
			taChartOffButton.setChecked(false);
			setTaControlsVisible(true);
		}
		else
		{
			// Hide the upper Technical Analysis combo boxes.
			taChartOnButton.setChecked(false);
			taChartOffButton.setChecked(true);
			setTaControlsVisible(false);
		}
		applyTaButtonBackground(taChartOnButton);
		applyLowerButtonBackground(taChartOffButton);

		// Set the current chart type
		if("5".equals(ChartSettings.getInstance().getPeriod()))
		{
			candleChartButton.setChecked(false);
			lineChartButton.setChecked(true);
			ohlcChartButton.setChecked(false);
		}
		else if("2".equals(ChartSettings.getInstance().getPeriod()))
		{
			candleChartButton.setChecked(false);
			lineChartButton.setChecked(false);
			ohlcChartButton.setChecked(true);
		}
		else
		{
			candleChartButton.setChecked(true);
			lineChartButton.setChecked(false);
			ohlcChartButton.setChecked(false);
		}

		// getPeriod chose the checked chart button above: "5" line, "2" OHLC, anything else, null
		// included, candle. Backgrounds follow position: candle left, line middle, OHLC right.
		applyChartButtonBackground(candleChartButton);
		applyMiddleImageBackground(lineChartButton);
		applyRightImageBackground(ohlcChartButton);

	}

	/**
	 * Hiding uses INVISIBLE, so the controls keep their layout space. Showing restores the spinner
	 * and arrow, plus the param button only when ChartTables.indicatorParams has an entry for the
	 * current type; hiding always hides the param button.
	 */
	private void setLowerLayerVisible(boolean visible)
	{
		if(visible)
		{
			lowerLayerChartTypeSpinner.setVisibility(View.VISIBLE);
			lowerLayerChartTypeSpinnerButton.setVisibility(View.VISIBLE);
			
			if(ChartTables.indicatorParams.get(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString())) != null)
				setLowerParamVisible(true);
			else
				setLowerParamVisible(false);
		}
		else
		{
			lowerLayerChartTypeSpinner.setVisibility(View.INVISIBLE);
			lowerLayerChartTypeSpinnerButton.setVisibility(View.INVISIBLE);
			lowerLayerParamButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Unlike the lower layer, the TA param button follows the on/off state alone, with no check of
	 * a parameter table.
	 */
	private void setTaControlsVisible(boolean visible)
	{
		if(visible)
		{
			taChartTypeSpinner.setVisibility(View.VISIBLE);
			taChartTypeSpinnerButton.setVisibility(View.VISIBLE);
			taChartParamButton.setVisibility(View.VISIBLE);
		}
		else
		{
			taChartTypeSpinner.setVisibility(View.INVISIBLE);
			taChartTypeSpinnerButton.setVisibility(View.INVISIBLE);
			taChartParamButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setLowerParamVisible(boolean visible)
	{
		if(visible)
		{
			lowerLayerParamButton.setVisibility(View.VISIBLE);
		}
		else
		{
			lowerLayerParamButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picks the leftmost pair by checked state; buildView and onClick use it for both on buttons,
	 * TA and lower layer.
	 */
	private void applyTaButtonBackground(CheckableButton selected)
	{
		if(selected.isChecked())
			selected.setBackgroundDrawable(leftmostSelectedBackground);
		else
			selected.setBackgroundDrawable(leftmostBackground);
	}

	/**
	 * Picks the rightmost pair; used for both off buttons.
	 */
	private void applyLowerButtonBackground(CheckableButton selected)
	{
		if(selected.isChecked())
			selected.setBackgroundDrawable(rightmostSelectedBackground);
		else
			selected.setBackgroundDrawable(rightmostBackground);
	}

	/**
	 * Same leftmost pair as applyTaButtonBackground, for the image-button type; used for the
	 * candle button.
	 */
	private void applyChartButtonBackground(CheckableImageButton selected)
	{
		if(selected.isChecked())
			selected.setBackgroundDrawable(leftmostSelectedBackground);
		else
			selected.setBackgroundDrawable(leftmostBackground);
	}

	/**
	 * Middle pair, used for the line button.
	 */
	private void applyMiddleImageBackground(CheckableImageButton selected)
	{
		if(selected.isChecked())
			selected.setBackgroundDrawable(middleSelectedBackground);
		else
			selected.setBackgroundDrawable(middleBackground);
	}
	
	/**
	 * Rightmost pair for an image button, used for the OHLC button.
	 */
	private void applyRightImageBackground(CheckableImageButton selected)
	{
		if(selected.isChecked())
			selected.setBackgroundDrawable(rightmostSelectedBackground);
		else
			selected.setBackgroundDrawable(rightmostBackground);
	}
	
	
	/**
	 * Selected/normal pair, used only for the volume toggle.
	 */
	private void applyLeftImageBackground(CheckableImageButton selected)
	{
		if(selected.isChecked())
			selected.setBackgroundDrawable(selectedBackground);
		else
			selected.setBackgroundDrawable(normalBackground);
	}
	

	/**
	 * Dispatches by comparing the clicked view with the stored fields; the first match wins, and a
	 * click on any other view does nothing.
	 */
	@Override
	public void onClick(View view)
	{
		// Candle chart selected
		if(view.equals(candleChartButton))
		{
			// Clicking an already checked chart button does nothing, so the same type is not
			// stored and announced twice. Each chart branch leaves exactly one of the three
			// checked and redraws all three backgrounds.
			if(!candleChartButton.isChecked())
			{
				// Chart type code "1" for candle chart
				ChartSettings.getInstance().setPeriod("1");

				candleChartButton.setChecked(true);
				lineChartButton.setChecked(false);
				ohlcChartButton.setChecked(false);

				applyChartButtonBackground(candleChartButton);
				applyMiddleImageBackground(lineChartButton);
				applyRightImageBackground(ohlcChartButton);

				// Notify the listener of the change
				settingsListener.onByteSelected((byte)0x02);
			}
		}
		// Line chart selected
		else if(view.equals(lineChartButton))
		{
			if(!lineChartButton.isChecked())
			{
				// Chart type code "5" for line chart
				ChartSettings.getInstance().setPeriod("5");

				candleChartButton.setChecked(false);
				lineChartButton.setChecked(true);
				ohlcChartButton.setChecked(false);

				applyChartButtonBackground(candleChartButton);
				applyMiddleImageBackground(lineChartButton);
				applyRightImageBackground(ohlcChartButton);

				// Notify the listener of the change
				settingsListener.onByteSelected((byte)0x02);
			}
		}
		// OHLC chart selected
		else if(view.equals(ohlcChartButton))
		{
			if(!ohlcChartButton.isChecked())
			{
				// Chart type code "2" for OHLC chart
				ChartSettings.getInstance().setPeriod("2");

				candleChartButton.setChecked(false);
				lineChartButton.setChecked(false);
				ohlcChartButton.setChecked(true);

				applyChartButtonBackground(candleChartButton);
				applyMiddleImageBackground(lineChartButton);
				applyRightImageBackground(ohlcChartButton);

				// Notify the listener of the change
				settingsListener.onByteSelected((byte)0x02);
			}
		}
		// Pressed the Volume button.
		else if(view.equals(volumeChartButton))
		{
			// Volume is a plain toggle: every click flips it, stores the new state as the
			// highlight flag and notifies.
			volumeChartButton.toggle();
			applyLeftImageBackground(volumeChartButton);
			ChartSettings.getInstance().setHighlightOn(volumeChartButton.isChecked());

			// Notify the listener of the change
			settingsListener.onByteSelected((byte)0x02);
		}

		// Pressed the Upper Layer Technical Analysis.
		else if(view.equals(taChartOnButton))
		{
			// Ignored when already on; otherwise stores true through setShowVolume, swaps the
			// pair, shows the TA controls, and registers the scale options again for the type now
			// in the spinner, because the off branch emptied them.
			if(!taChartOnButton.isChecked())
			{
				// Turn on the Technical Analysis.
				ChartSettings.getInstance().setShowVolume(true);
				taChartOnButton.setChecked(true);
				taChartOffButton.setChecked(false);
				setTaControlsVisible(true);
				applyTaButtonBackground(taChartOnButton);
				applyLowerButtonBackground(taChartOffButton);
				
				ChartSettings.getInstance().getDefaultScaleOptions().clear();
				ChartSettings.getInstance().getDefaultScaleOptions().put(taChartTypeCode(context, taChartTypeSpinner.getText().toString()), ChartSettings.getInstance().getScaleOptions(taChartTypeCode(context, taChartTypeSpinner.getText().toString())));
				
				settingsListener.onByteSelected((byte)0x02);
			}
		}
		// Turn off the Upper Layer Technical Analysis.
		else if(view.equals(taChartOffButton))
		{
			// Turning TA off empties the scale option defaults completely before notifying.
			if(!taChartOffButton.isChecked())
			{
				// Turn off the Technical Analysis.
				ChartSettings.getInstance().setShowVolume(false);
				taChartOnButton.setChecked(false);
				taChartOffButton.setChecked(true);
				setTaControlsVisible(false);
				applyTaButtonBackground(taChartOnButton);
				applyLowerButtonBackground(taChartOffButton);
				
				ChartSettings.getInstance().getDefaultScaleOptions().clear();

				settingsListener.onByteSelected((byte)0x02);
			}
		}
		// Turn on the lower layer chart.
		else if(view.equals(lowerLayerOnButton))
		{
			// Mirrors the TA pair, but stores through setShowTitle and rebuilds the indicator
			// defaults for the current lower-layer type.
			if(!lowerLayerOnButton.isChecked())
			{
				// Show the lower sub-chart.
				ChartSettings.getInstance().setShowTitle(true);
				lowerLayerOnButton.setChecked(true);
				lowerLayerOffButton.setChecked(false);
				setLowerLayerVisible(true);
				applyTaButtonBackground(lowerLayerOnButton);
				applyLowerButtonBackground(lowerLayerOffButton);
				
				ChartSettings.getInstance().getDefaultIndicatorOptions().clear();
				ChartSettings.getInstance().getDefaultIndicatorOptions().put(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString()), ChartSettings.getInstance().getIndicatorOptions(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString())));

				settingsListener.onByteSelected((byte)0x02);
			}
		}
		// Turn off the lower layer chart.
		else if(view.equals(lowerLayerOffButton))
		{
			if(!lowerLayerOffButton.isChecked())
			{
				// Hide the lower sub-chart.
				ChartSettings.getInstance().setShowTitle(false);
				lowerLayerOnButton.setChecked(false);
				lowerLayerOffButton.setChecked(true);
				setLowerLayerVisible(false);
				applyTaButtonBackground(lowerLayerOnButton);
				applyLowerButtonBackground(lowerLayerOffButton);
				
				// Turning the lower layer off empties the indicator defaults completely before
				// notifying.
				ChartSettings.getInstance().getDefaultIndicatorOptions().clear();

				settingsListener.onByteSelected((byte)0x02);
			}
		}

		else if(view.equals(taChartParamButton))
		{
			// The two param branches differ only in where the code comes from and in the second
			// byte, 0x02 here and 0x03 for the lower layer; both then call onTypeSelected(0x03).
			// Neither writes ChartSettings.
			chartRequestListener.onIndexSelected(taChartTypeCode(context, taChartTypeSpinner.getText().toString()), (byte)0x02);
			chartRequestListener.onTypeSelected((byte)0x03);
		}

		else if(view.equals(lowerLayerParamButton))
		{
			chartRequestListener.onIndexSelected(lowerLayerChartTypeCode(context, lowerLayerChartTypeSpinner.getText().toString()), (byte)0x03);
			chartRequestListener.onTypeSelected((byte)0x03);
		}

		// If view equals to the duration spinner.
		else if(view.equals(durationSpinner) || view.equals(durationSpinnerButton))
		{
			// Each spinner opens a SpinnerDialog with a title resource, the choices, the current
			// text and this object as listener, so the pick comes back through onConfirm with the
			// same TextView.
			ArrayList<String> labels = durationLabels();
			new SpinnerDialog(context, durationSpinner, R.string.period_label, this, labels, false, durationSpinner.getText().toString()).show();
		}
		else if(view.equals(tickFrequencySpinner) || view.equals(tickFrequencySpinnerButton))
		{
			// The tick dialog lists only ticks allowed for the duration now shown, parsed back
			// from durationSpinner's text.
			ArrayList<String> labels = tickFrequencyLabels(parseDurationLabel(context, durationSpinner.getText().toString()));
			new SpinnerDialog(context, tickFrequencySpinner, R.string.period_label, this, labels, false, tickFrequencySpinner.getText().toString()).show();
		}
		else if(view.equals(taChartTypeSpinner) || view.equals(taChartTypeSpinnerButton))
		{
			// The label builders refill the shared field lists, so each dialog receives the same
			// list object on every open.
			ArrayList<String> labels = taChartTypeLabels(context);
			new SpinnerDialog(context, taChartTypeSpinner, R.string.technical_analysis_1, this, labels, false, taChartTypeSpinner.getText().toString()).show();
		}
		else if(view.equals(lowerLayerChartTypeSpinner) || view.equals(lowerLayerChartTypeSpinnerButton))
		{
			ArrayList<String> labels = lowerLayerChartTypeLabels(context);
			new SpinnerDialog(context, lowerLayerChartTypeSpinner, R.string.technical_analysis_2, this, labels, false, lowerLayerChartTypeSpinner.getText().toString()).show();
		}
	}
}
