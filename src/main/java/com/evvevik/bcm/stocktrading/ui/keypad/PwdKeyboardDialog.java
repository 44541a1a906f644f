/*
 * Password entry dialog with three keypads, numeric, alphabetic and symbolic, one per tab, chosen
 * by three toggle buttons kept in radio-group fashion. onCreate builds each keypad object over its
 * tab's layout and gives it the anchor view, the KeyboardListener and maxLength, so keystrokes go
 * from the keypads to the listener without passing through this class. Switching keypads resets
 * the chosen keypad's input, and choosing numeric also calls shuffleDigits on it. show places the
 * window with the stored gravity, size and a vertical offset.
 */
package com.evvevik.bcm.stocktrading.ui.keypad;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.buttons.AlphabetKeypad;
import com.evvevik.bcm.stocktrading.ui.keypad.buttons.RandomNumberKeypad;
import com.evvevik.bcm.stocktrading.ui.keypad.buttons.SymbolKeypad;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeToggleButton;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class PwdKeyboardDialog extends BaseDialog implements View.OnClickListener {
	
	/**
	 * Handed to each keypad with the anchor view; this dialog never calls it itself.
	 */
	public interface KeyboardListener {
		
		public void onTextEntered(View sender, String value);
		
		public void onKeyPressed(View sender, BaseKeyboardDialog.Key key);
	}

	private View anchorView = null;
	private KeyboardListener listener = null;
	
	/**
	 * Custom TabHost holding one tab per keypad, switched by tag from the toggle buttons.
	 */
	private TabHost tabHost = null;
	
	private AutoResizeToggleButton numericToggle = null;
	private AutoResizeToggleButton alphabeticToggle = null;
	private AutoResizeToggleButton symbolicToggle = null;
	
	protected final BaseActivity activity;
	private final int gravity;
	/**
	 * Applied to all three toggle buttons in onCreate.
	 */
	private final int textSize;
	/**
	 * Passed to every keypad as its input limit.
	 */
	protected final int maxLength;
	private final int width;
	private final int height;
	private String initialText = null;
	
	private RandomNumberKeypad numericKeyboard = null;
	private AlphabetKeypad alphabeticKeyboard = null;
	private SymbolKeypad symbolicKeyboard = null;
	
	/**
	 * Only stores arguments; views and keypads exist only after onCreate.
	 */
	public PwdKeyboardDialog(BaseActivity activity, View anchorView, KeyboardListener listener, int gravity,
			int width, int height, int textSize, int maxLength) {
		super(activity, R.style.multi_function_keyboard);
		this.anchorView = anchorView;
		if(anchorView instanceof EditText){
			initialText = ((EditText)anchorView).getText().toString();
		}
		else if(anchorView instanceof TextView){
			initialText = ((TextView)anchorView).getText().toString();
		}
		this.maxLength = maxLength;
		this.textSize = textSize;
		this.listener = listener;
		this.gravity = gravity;
		this.activity = activity;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Compact tab layout for screens at most 853 pixels tall.
	 */
	private View createTabView(Context context, int titleResId){
        View tab = LayoutInflater.from(context).inflate(context.getResources().getDisplayMetrics().heightPixels<=853?R.layout.layout_tab_800:R.layout.layout_tab, null);
        ((AutoResizeTextView)tab.findViewById(R.id.tv_title)).setText(titleResId);
        return tab;
    }
	
	private void addTab(Context context, TabHost tabHost, String tag, int titleResId, int contentId){
        TabHost.TabSpec tab = tabHost.newTabSpec(tag);
        tab.setIndicator(createTabView(tabHost.getContext(), titleResId));
        tab.setContent(contentId);
        tabHost.addTab(tab);
    }

	@Override
	public void onClick(View view) {
		// Each branch re-checks its own toggle, because clicking a checked ToggleButton unchecks
		// it before onClick runs, and clears the other two so exactly one stays checked. The tab
		// tags must match those given to addTab.
		if(view.equals(numericToggle)){
			numericToggle.setChecked(true);
			alphabeticToggle.setChecked(false);
			symbolicToggle.setChecked(false);
			// Only the numeric keypad is reshuffled, each time it is picked.
			numericKeyboard.shuffleDigits();
			numericKeyboard.resetInput();
			tabHost.setCurrentTabByTag("NUMERIC");
		}
		else if(view.equals(alphabeticToggle)){
			numericToggle.setChecked(false);
			alphabeticToggle.setChecked(true);
			symbolicToggle.setChecked(false);
			alphabeticKeyboard.resetInput();
			tabHost.setCurrentTabByTag("ALPHABETIC");
		}
		else if(view.equals(symbolicToggle)){
			numericToggle.setChecked(false);
			alphabeticToggle.setChecked(false);
			symbolicToggle.setChecked(true);
			symbolicKeyboard.resetInput();
			tabHost.setCurrentTabByTag("SYMBOLIC");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		if(activity.getResources().getDisplayMetrics().heightPixels<=853)
			setContentView(R.layout.dialog_pwd_keyboard);
		else setContentView(R.layout.dialog_pwd_keyboard);
		
		//initialize Tabs
		tabHost = (TabHost)findViewById(R.id.th_pwd_keyboard);
		// setup must run before tabs are added to a TabHost found by id.
		tabHost.setup();
        // All three tabs use the same title; onClick switches between them by tag, not by
        // indicator.
        addTab(getContext(), tabHost, "NUMERIC", R.string.keyboard_input, R.id.layout_numeric_pwd_keyboard);
        addTab(getContext(), tabHost, "ALPHABETIC", R.string.keyboard_input, R.id.layout_alphabetical_pwd_keyboard);
        addTab(getContext(), tabHost, "SYMBOLIC", R.string.keyboard_input, R.id.layout_symbolic_pwd_keyboard);
        
        //initialize keyboards
        numericKeyboard = new RandomNumberKeypad(this, (LinearLayout)findViewById(R.id.layout_numeric_pwd_keyboard), anchorView, listener, maxLength);
        alphabeticKeyboard = new AlphabetKeypad(this, (LinearLayout)findViewById(R.id.layout_alphabetical_pwd_keyboard), anchorView, listener, maxLength);
        symbolicKeyboard = new SymbolKeypad(this, (LinearLayout)findViewById(R.id.layout_symbolic_pwd_keyboard), anchorView, listener, maxLength);
        
        //ToggleButtons
        numericToggle = (AutoResizeToggleButton)findViewById(R.id.tbtn_numeric_pwd_keyboard);
        numericToggle.setTextSize(textSize);
        // Numeric starts checked to match the first tab added, which the TabHost shows first.
        numericToggle.setChecked(true);
        numericToggle.setOnClickListener(this);
        alphabeticToggle = (AutoResizeToggleButton)findViewById(R.id.tbtn_alphabetical_pwd_keyboard);
        alphabeticToggle.setTextSize(textSize);
        alphabeticToggle.setChecked(false);
        alphabeticToggle.setOnClickListener(this);
        symbolicToggle = (AutoResizeToggleButton)findViewById(R.id.tbtn_symbolic_pwd_keyboard);
        symbolicToggle.setTextSize(textSize);
        symbolicToggle.setChecked(false);
        symbolicToggle.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public void show() {
        super.show();
        // Set after super.show so the created window receives them.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = gravity;
        layoutParams.width = width;
        layoutParams.height = height;
        // Offsets the window by the full screen height in pixels from the edge set by gravity.
        layoutParams.y = activity.getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(layoutParams);
    }
}
