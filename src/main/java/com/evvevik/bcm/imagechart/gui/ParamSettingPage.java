/*
 * Shows a panel of up to three numeric parameter rows, each with a label, minus and plus buttons
 * and an input that opens an on-screen keypad when touched. The mode (only 2 and 3 are handled)
 * and the selected key decide two things: how many rows are shown, taken from the length of the
 * key's default array in ChartTables, and which ChartSettings option list the fields are read from
 * and written to. The caller sets the mode and key, then calls loadInputs to fill the fields. OK
 * checks that every shown field holds a positive number, writes the non-empty fields back, then
 * notifies the controller and callback with type byte 2. Default refills the fields from
 * ChartTables.
 */
package com.evvevik.bcm.imagechart.gui;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.evvevik.bcm.imagechart.gui.listeners.ByteSelectListener;
import com.evvevik.bcm.imagechart.gui.listeners.ChartSelectionListener;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.imagechart.gui.tables.ChartTables;
import com.evvevik.bcm.imagechart.gui.ui.keypad.KeypadDialog;
import com.evvevik.bcm.imagechart.gui.ui.keypad.dialog.DecimalKeypadDialog;
import com.evvevik.bcm.imagechart.gui.ui.keypad.dialog.IntegerKeypadDialog;
import com.evvevik.bcm.imagechart.gui.ui.keypad.listener.KeypadListener;
import com.evvevik.imagechart.res.R;

/**
 * One instance is the click, touch and keypad listener for all of its own widgets, so each handler
 * tells its sources apart by comparing the incoming view with the stored fields.
 */
public class ParamSettingPage implements View.OnClickListener, View.OnTouchListener, KeypadListener{
	private View rootView;		

	//inflater
	private LayoutInflater inflater;	
	
	//callbacks
	private ChartSelectionListener controller;
	private ByteSelectListener callback;
	
	//UI vars
	private Button okButton;
	private Button defaultButton;
	
	private TextView param1Label;							
	private Button param1MinusButton;
	private EditText param1Input;
	private Button param1PlusButton;
	
	private TextView param2Label;
	private Button param2MinusButton;
	private EditText param2Input;
	private Button param2PlusButton;
	
	private TextView param3Label;
	private Button param3MinusButton;
	private EditText param3Input;
	private Button param3PlusButton;
	
	private Activity activity;
	
	//mode
	private byte mode = -1;
	/**
	 * Lookup key into both ChartTables and ChartSettings; while null, updateParamCount does
	 * nothing, so rows keep their layout visibility.
	 */
	private String selectedKey;
	/**
	 * Number of visible rows, from -1 before any count is computed; onClick compares it with 1, 2
	 * and 3 to decide which fields are validated and which step buttons work, so at -1 none are
	 * checked or stepped.
	 */
	private int paramCount;
	
	/**
	 * Holds the last keypad shown so dismissKeypad can close it from OK or Default.
	 */
	private KeypadDialog keypadDialog;
	
	/**
	 * The layout is inflated here, so getView returns a ready view right after construction;
	 * activity must be non-null because both init steps use it.
	 */
	public ParamSettingPage(Activity activity, ByteSelectListener callback, ChartSelectionListener controller) {
		rootView = null;
		inflater = null;
		this.controller = null;
		this.callback = null;
		
		okButton = null;
		defaultButton = null;
		
		param1Label = null;
		param1MinusButton = null;
		param1Input = null;
		param1PlusButton = null;
		
		param2Label = null;
		param2MinusButton = null;
		param2Input = null;
		param2PlusButton = null;
		
		param3Label = null;
		param3MinusButton = null;
		param3Input = null;
		param3PlusButton = null;
		
		selectedKey = null;
		paramCount = -1;
		
		this.activity = null;
		
		keypadDialog = null;
		
		this.callback = callback;
		this.controller = controller;
		this.activity = activity;
		
		// initInflater must come first: initViews inflates through the inflater field it sets.
		initInflater(activity);
		initViews(activity);
	}
	
	private void initInflater(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void initViews(Context context) {
		// Inflated without a parent, so the caller must add getView() to its own container;
		// setAlpha(200) on the background drawable (range 0 to 255) makes it partly see-through
		// and needs the layout to have a background.
		rootView = inflater.inflate(R.layout.param_setting_page_layout, null);
		rootView.getBackground().setAlpha(200);
		
		// onTouch returns true for the root, so touches on empty parts of the panel are consumed
		// here instead of reaching views behind it.
		rootView.setOnTouchListener(this);
		
		okButton = (Button) rootView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		
		defaultButton = (Button) rootView.findViewById(R.id.default_button);
		defaultButton.setOnClickListener(this);
		
		param1Label = (TextView) rootView.findViewById(R.id.param_1_textview);
		param1MinusButton = (Button) rootView.findViewById(R.id.param_1_minus_button);
		param1MinusButton.setOnClickListener(this);
		param1Input = (EditText) rootView.findViewById(R.id.param_1_input_edittext);
		// TYPE_NULL keeps the system soft keyboard from opening; values arrive only through the
		// keypad dialog opened in onTouch.
		param1Input.setInputType(InputType.TYPE_NULL);
		param1Input.setOnTouchListener(this);
		param1PlusButton = (Button) rootView.findViewById(R.id.param_1_plus_button);
		param1PlusButton.setOnClickListener(this);

		param2Label = (TextView) rootView.findViewById(R.id.param_2_textview);
		param2MinusButton = (Button) rootView.findViewById(R.id.param_2_minus_button);
		param2MinusButton.setOnClickListener(this);
		param2Input = (EditText) rootView.findViewById(R.id.param_2_input_edittext);
		param2Input.setInputType(InputType.TYPE_NULL);
		param2Input.setOnTouchListener(this);
		param2PlusButton = (Button) rootView.findViewById(R.id.param_2_plus_button);
		param2PlusButton.setOnClickListener(this);

		param3Label = (TextView) rootView.findViewById(R.id.param_3_textview);
		param3MinusButton = (Button) rootView.findViewById(R.id.param_3_minus_button);
		param3MinusButton.setOnClickListener(this);
		param3Input = (EditText) rootView.findViewById(R.id.param_3_input_edittext);
		param3Input.setInputType(InputType.TYPE_NULL);
		param3Input.setOnTouchListener(this);
		param3PlusButton = (Button) rootView.findViewById(R.id.param_3_plus_button);
		param3PlusButton.setOnClickListener(this);
	}
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * Because updateParamCount waits for a non-null key, setMode and setSelectedKey can be called
	 * in either order; row visibility is settled once both are set.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
		
		updateParamCount();
	}
	
	public void setSelectedKey(String selectedScaleKey) {
		selectedKey = selectedScaleKey;
		updateParamCount();
	}
		
	/**
	 * Each index is read in its own try, so a short list, a missing key or a non-String element
	 * leaves only that field alone; for example, a two-element list fills fields 1 and 2, and
	 * field 3 keeps its previous text because a null value is never written.
	 */
	public void loadInputs() {
		String param1 = null;
		String param2 = null;
		String param3 = null;
		
		switch(mode) {
			case 2:
				try {
					param1 = (String) ChartSettings.getInstance().getScaleOptions(selectedKey).get(0);
				} catch (Exception e) {
					
				}
				try {
					param2 = (String) ChartSettings.getInstance().getScaleOptions(selectedKey).get(1);
				} catch (Exception e) {
					
				}
				try {
					param3 = (String) ChartSettings.getInstance().getScaleOptions(selectedKey).get(2);
				} catch (Exception e) {
					
				}
				break;
			case 3:
				try {
					param1 = (String) ChartSettings.getInstance().getIndicatorOptions(selectedKey).get(0);
				} catch (Exception e) {
					
				}
				try {
					param2 = (String) ChartSettings.getInstance().getIndicatorOptions(selectedKey).get(1);
				} catch (Exception e) {
					
				}
				try {
					param3 = (String) ChartSettings.getInstance().getIndicatorOptions(selectedKey).get(2);
				} catch (Exception e) {
					
				}
				break;
		}
		
		if(param1 != null) param1Input.setText(param1);
		if(param2 != null) param2Input.setText(param2);
		if(param3 != null) param3Input.setText(param3);
	}
	
	/**
	 * Empty fields are skipped, so the stored option at that index keeps its old value; each set
	 * is tried separately, so a failure at one index does not stop the others.
	 */
	private void saveInputs() {
		String param1 = param1Input.getText().toString();
		String param2 = param2Input.getText().toString();
		String param3 = param3Input.getText().toString();
		
		switch(mode) {
			case 2:
				try {
					if(param1 != null && param1.length() > 0) ChartSettings.getInstance().getScaleOptions(selectedKey).set(0, param1);
				} catch (Exception e) {
					
				}
				try {
					if(param2 != null && param2.length() > 0) ChartSettings.getInstance().getScaleOptions(selectedKey).set(1, param2);
				} catch (Exception e) {
					
				}
				try {
					if(param3 != null && param3.length() > 0) ChartSettings.getInstance().getScaleOptions(selectedKey).set(2, param3);
				} catch (Exception e) {
					
				}
				break;
			case 3:
				try {
					if(param1 != null && param1.length() > 0) ChartSettings.getInstance().getIndicatorOptions(selectedKey).set(0, param1);
				} catch (Exception e) {
					
				}
				try {
					if(param2 != null && param2.length() > 0) ChartSettings.getInstance().getIndicatorOptions(selectedKey).set(1, param2);
				} catch (Exception e) {
					
				}
				try {
					if(param3 != null && param3.length() > 0) ChartSettings.getInstance().getIndicatorOptions(selectedKey).set(2, param3);
				} catch (Exception e) {
					
				}
				break;
		}
	}
		
	/**
	 * The width argument is two fifths of the screen width and the last argument is the screen
	 * height less 4%; on a 1080 by 1920 screen these are 432 and (int) 1843.2 = 1843. label is a
	 * string resource id shown by the dialog.
	 */
	private void showIntegerKeypad(EditText editText, int label) {
		keypadDialog = new IntegerKeypadDialog(activity, editText, this, label, false, 
											10, 19, activity.getResources().getDisplayMetrics().widthPixels * 2 / 5, 
											(int) (activity.getResources().getDisplayMetrics().heightPixels 
													- activity.getResources().getDisplayMetrics().heightPixels * 0.04));
		keypadDialog.show();
	}
	
	private void showDecimalKeypad(EditText editText, int label) {
		keypadDialog = new DecimalKeypadDialog(activity, editText, this, label, false, 
				10, 19, activity.getResources().getDisplayMetrics().widthPixels * 2 / 5, 
				(int) (activity.getResources().getDisplayMetrics().heightPixels 
						- activity.getResources().getDisplayMetrics().heightPixels * 0.04));
		keypadDialog.show();
	}
	
	/**
	 * The field is cleared only after dismiss returns normally; any exception from dismiss is
	 * swallowed and the reference is kept.
	 */
	private void dismissKeypad() {
		if(keypadDialog != null) {
			try {
				keypadDialog.dismiss();
				keypadDialog = null;
			} catch (Exception e) {
				
			}
		}
	}
	
	private void setParam1Visible(boolean visible) {
		if(visible) {
			param1Label.setVisibility(View.VISIBLE);
			param1MinusButton.setVisibility(View.VISIBLE);
			param1Input.setVisibility(View.VISIBLE);
			param1PlusButton.setVisibility(View.VISIBLE);
		} else {
			param1Label.setVisibility(View.INVISIBLE);
			param1MinusButton.setVisibility(View.INVISIBLE);
			param1Input.setVisibility(View.INVISIBLE);
			param1PlusButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setParam2Visible(boolean visible) {
		if(visible) {
			param2Label.setVisibility(View.VISIBLE);
			param2MinusButton.setVisibility(View.VISIBLE);
			param2Input.setVisibility(View.VISIBLE);
			param2PlusButton.setVisibility(View.VISIBLE);
		} else {
			param2Label.setVisibility(View.INVISIBLE);
			param2MinusButton.setVisibility(View.INVISIBLE);
			param2Input.setVisibility(View.INVISIBLE);
			param2PlusButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setParam3Visible(boolean visible) {
		if(visible) {
			param3Label.setVisibility(View.VISIBLE);
			param3MinusButton.setVisibility(View.VISIBLE);
			param3Input.setVisibility(View.VISIBLE);
			param3PlusButton.setVisibility(View.VISIBLE);
		} else {
			param3Label.setVisibility(View.INVISIBLE);
			param3MinusButton.setVisibility(View.INVISIBLE);
			param3Input.setVisibility(View.INVISIBLE);
			param3PlusButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The row count is the length of the key's default array. In mode 2 there is no catch, so a
	 * key absent from scaleValues throws NullPointerException out of setMode or setSelectedKey; in
	 * mode 3 an absent key gives 0 rows.
	 */
	private void updateParamCount() {
		if(selectedKey == null) return;
		if(mode <= 1) return;
		
		switch(mode) {
			case 2:
				paramCount = ChartTables.scaleValues.get(selectedKey).length;
				break;
			case 3:
				try {
					paramCount = ChartTables.indicatorParams.get(selectedKey).length;
				} catch (NullPointerException e) {
					paramCount = 0;
				}
				break;
		}
		
		// Rows are shown as a cascade and hidden with INVISIBLE, so they keep their place in the
		// layout; for example, a count of 2 shows rows 1 and 2 and hides row 3.
		if(paramCount > 0) setParam1Visible(true);
		else {
			setParam1Visible(false);
			setParam2Visible(false);
			setParam3Visible(false);
		}
		
		if(paramCount > 1) setParam2Visible(true);
		else {
			setParam2Visible(false);
			setParam3Visible(false);
		}
		
		if(paramCount > 2) setParam3Visible(true);
		else setParam3Visible(false);
	}
	
	/**
	 * Unlike loadInputs, this writes every field even when its default is null, and TextView shows
	 * null as empty text; so for a key with a one-element default array, fields 2 and 3 are
	 * cleared.
	 */
	private void loadDefaults() {
		String param1 = null;
		String param2 = null;
		String param3 = null;
		
		switch(mode) {
			case 2:
				try {
					param1 = ChartTables.scaleValues.get(selectedKey)[0];
				} catch (Exception e) {
					
				}
				try {
					param2 = ChartTables.scaleValues.get(selectedKey)[1];
				} catch (Exception e) {
					
				}
				try {
					param3 = ChartTables.scaleValues.get(selectedKey)[2];
				} catch (Exception e) {
					
				}
				break;
			case 3:
				try {
					param1 = ChartTables.indicatorParams.get(selectedKey)[0];
				} catch (Exception e) {
					
				}
				try {
					param2 = ChartTables.indicatorParams.get(selectedKey)[1];
				} catch (Exception e) {
					
				}
				try {
					param3 = ChartTables.indicatorParams.get(selectedKey)[2];
				} catch (Exception e) {
					
				}
				break;
		}
		
		param1Input.setText(param1);
		param2Input.setText(param2);
		param3Input.setText(param3);
	}
	
	/**
	 * True only when the text parses as a double greater than zero: "0.5" and "12" pass, while "",
	 * "0", "-1" and "abc" fail, the last through the caught parse exception.
	 */
	private synchronized boolean isValidValue(EditText input) {
		boolean validity = false;
		double val = 0;
		
		if(input.getText().length() > 0) {
			try {
				val = Double.valueOf(input.getText().toString());
				if(!(val <= 0)) validity = true;
			} catch (Exception e) {
				
			}
		}
		
		return validity;
	}
	
	@Override
	public void onClick(View v) {
		// && binds tighter than ||, so each clause fails only for a field whose row is shown; with
		// paramCount 1, an empty second field does not block OK.
		if(v.equals(okButton)) {
			if(!isValidValue(param1Input) && paramCount >= 1 ||
					!isValidValue(param2Input) && paramCount >= 2 ||
					!isValidValue(param3Input) && paramCount >= 3) {
				Toast.makeText(activity, activity.getText(R.string.invalid_param_value_message).toString(), Toast.LENGTH_LONG).show();
				return;
			}
			
			// Settings are written before the controller and callback are notified, and the keypad
			// is closed last; an invalid field returns earlier, leaving the settings, the panel
			// and any open keypad as they are.
			saveInputs();
			
			controller.onTypeSelected((byte) 2);
			callback.onByteSelected((byte) 2);
			dismissKeypad();
		} else if(v.equals(defaultButton)) {
			loadDefaults();
			dismissKeypad();
		} else {
			
			// Step buttons act only on a shown, non-empty row. Decimal rows step by 0.01 and
			// reformat with two decimals in Locale.US, so the text uses a '.' that Float.valueOf
			// parses again and float error cannot build up across presses; "1.00" minus gives
			// "0.99". Integer rows step by 1 and stop at 0. Text the parser rejects, such as "1.5"
			// in an integer row, is left unchanged.
			if(paramCount > 0 && param1Input.getText().length() > 0) {
				if(v.equals(param1MinusButton)) {
					float param1Val = 0f;
					int param1Int = 0;
					
					if(mode == 2 && "4".equals(selectedKey)) {
						try {
							param1Val = Float.valueOf(param1Input.getText().toString());
							if(param1Val >= 0.01f) param1Val -= 0.01f;
							param1Input.setText(String.format(Locale.US, "%.02f", param1Val));
						} catch (Exception e) {
							
						}
					} else {
						try {
							param1Int = Integer.valueOf(param1Input.getText().toString());
							if(param1Int >= 1) param1Int -= 1;
							param1Input.setText(String.valueOf(param1Int));
						} catch (Exception e) {
							
						}
					}
				} else if(v.equals(param1PlusButton)) {
					float param1Val = 0f;
					int param1Int = 0;
					
					if(mode == 2 && "4".equals(selectedKey)) {
						try {
							param1Val = Float.valueOf(param1Input.getText().toString());
							param1Val += 0.01f;
							param1Input.setText(String.format(Locale.US, "%.02f", param1Val));
						} catch (Exception e) {
							
						}
					} else {
						try {
							param1Int = Integer.valueOf(param1Input.getText().toString());
							param1Int += 1;
							param1Input.setText(String.valueOf(param1Int));
						} catch (Exception e) {
							
						}
					}
				}
			}
			
			if(paramCount > 1 && param2Input.getText().length() > 0) {
				if(v.equals(param2MinusButton)) {
					float param2Val = 0f;
					int param2Int = 0;
					
					// The second parameter is decimal for scale keys "4" and "5", matching the
					// keypad choice in onTouch.
					if(mode == 2 && ("4".equals(selectedKey)
							|| "5".equals(selectedKey))) {
						try {
							param2Val = Float.valueOf(param2Input.getText().toString());
							if(param2Val >= 0.01f) param2Val -= 0.01f;
							param2Input.setText(String.format(Locale.US, "%.02f", param2Val));
						} catch (Exception e) {
							
						}
					} else {
						try {
							param2Int = Integer.valueOf(param2Input.getText().toString());
							if(param2Int >= 1) param2Int -= 1;
							param2Input.setText(String.valueOf(param2Int));
						} catch (Exception e) {
							
						}
					}
				} else if(v.equals(param2PlusButton)) {
					float param2Val = 0f;
					int param2Int = 0;
					
					if(mode == 2 && ("4".equals(selectedKey)
							|| "5".equals(selectedKey))) {
						try {
							param2Val = Float.valueOf(param2Input.getText().toString());
							param2Val += 0.01f;
							param2Input.setText(String.format(Locale.US, "%.02f", param2Val));
						} catch (Exception e) {
							
						}
					} else {
						try {
							param2Int = Integer.valueOf(param2Input.getText().toString());
							param2Int += 1;
							param2Input.setText(String.valueOf(param2Int));
						} catch (Exception e) {
							
						}
					}
				}
			}
			
			// The third parameter is always stepped as an integer, matching the integer keypad
			// onTouch opens for it.
			if(paramCount > 2 && param3Input.getText().length() > 0) {
				if(v.equals(param3MinusButton)) {
					int param3Int = 0;
					
					try {
						param3Int = Integer.valueOf(param3Input.getText().toString());
						if(param3Int >= 1) param3Int -= 1;
						param3Input.setText(String.valueOf(param3Int));
					} catch (Exception e) {
						
					}
				} else if(v.equals(param3PlusButton)) {
					int param3Int = 0;
					
					try {
						param3Int = Integer.valueOf(param3Input.getText().toString());
						param3Int += 1;
						param3Input.setText(String.valueOf(param3Int));
					} catch (Exception e) {
						
					}
				}
			}
		}
	}
	
	/**
	 * Single key presses are ignored; only the finished value delivered to onValueEntered changes
	 * a field.
	 */
	@Override
	public void onKeyEntered(View callerView, KeypadDialog.Key key) {
		
		
	}

	/**
	 * A non-empty value is copied into the field that opened the keypad even when it is invalid;
	 * the toast only warns, and OK will refuse it later. A null or empty value leaves the field as
	 * onTouch cleared it.
	 */
	@Override
	public void onValueEntered(View callerView, String value) {
		if(value != null && !value.isEmpty()) {
			if(callerView.equals(param1Input)) {
				param1Input.setText(value);
			} else if(callerView.equals(param2Input)) {
				param2Input.setText(value);
			} else if(callerView.equals(param3Input)) {
				param3Input.setText(value);
			}
			
			if((callerView.equals(param1Input) || callerView.equals(param2Input) || callerView.equals(param3Input)) 
					&& !isValidValue((EditText) callerView)) {
				Toast.makeText(activity, activity.getText(R.string.invalid_param_value_message).toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, the field is cleared before the keypad opens, so the keypad starts empty;
		// returning true consumes the event for that input.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v.equals(param1Input)) {
				param1Input.getText().clear();
				
				// scale key "4" takes a decimal first parameter
				if(mode == 2 && "4".equals(selectedKey)) {
					showDecimalKeypad(param1Input, R.string.please_input_param1);
				} else showIntegerKeypad(param1Input, R.string.please_input_param1);
				
				return true;
			} else if(v.equals(param2Input)) {
				param2Input.getText().clear();
				
				// scale keys "4" and "5" take a decimal second parameter
				if(mode == 2 && ("4".equals(selectedKey)
						|| "5".equals(selectedKey))) {
					showDecimalKeypad(param2Input, R.string.please_input_param2);
				} else showIntegerKeypad(param2Input, R.string.please_input_param2);
				
				return true;
			} else if(v.equals(param3Input)) {
				param3Input.getText().clear();
				
				showIntegerKeypad(param3Input, R.string.please_input_param3);
				
				return true;
			}
		}
		
		// Other events on the inputs return false and go on to the input itself, while any event
		// on the root panel is consumed.
		return v.equals(rootView);
	}
}
