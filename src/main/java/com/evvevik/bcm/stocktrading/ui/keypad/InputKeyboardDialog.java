/*
 * A non-modal keypad dialog with three tabs for filling an anchor view with a stock code. INPUT
 * builds a number from digit buttons and reports every change to the KeyListener; RECENT requests
 * quotes for the saved recent searches; SEARCH sends the typed query once typing pauses. Replies
 * come back through EventDispatcher callbacks, registered in onStart and removed in onStop, and
 * are posted to the dialog's Handler before they touch the adapters. Pressing go or picking a list
 * item sends the text plus an ENTER key and dismisses the dialog.
 */
package com.evvevik.bcm.stocktrading.ui.keypad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.search.StockCodeAdapter;
import com.evvevik.bcm.stocktrading.ui.search.StockSearchAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.listeners.SearchListener;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.client.request.event.SearchEvent;

import java.math.BigDecimal;
import java.util.ArrayList;

public class InputKeyboardDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener, TabHost.OnTabChangeListener, SettingsListener, SearchListener {
	
	/**
	 * Fixed list sent with the recent searches in the RECENT tab's request.
	 */
	private static final ArrayList<String> DEFAULT_CODES = new ArrayList<String>();
	static {
		DEFAULT_CODES.add("A1");
	}

	private View anchorView = null;
	/**
	 * Must be non-null once buttons are pressed; only sendInitialText and onItemClick check for
	 * null.
	 */
	private KeyListener listener = null;
	
	private com.evvevik.bcm.stocktrading.ui.view.TabHost tabHost = null;
	
	private ListView recentListView = null;
	private StockSearchAdapter recentAdapter = null;
	
	private EditText searchInput = null;
	private ListView searchListView = null;
	private StockCodeAdapter searchAdapter = null;
	
	private Button digitButton1 = null;
	private Button digitButton2 = null;
	private Button digitButton3 = null;
	private Button digitButton4 = null;
	private Button digitButton5 = null;
	private Button digitButton6 = null;
	private Button digitButton7 = null;
	private Button digitButton8 = null;
	private Button digitButton9 = null;
	private Button digitButton0 = null;
	
	private ImageButton backspaceButton = null;
	
	private Button goButton = null;
	
	protected final BaseActivity activity;
	private final int gravity, width, height;
	/**
	 * Digit limit for input; 0 or less means no limit.
	 */
	protected final int maxLength;
	/**
	 * Holds only digits, since onClick appends nothing else, so go can parse it as a BigDecimal.
	 */
	private StringBuffer input = null;
	/**
	 * Created in onCreate; afterTextChanged restarts it on every edit.
	 */
	private CountDownTimer searchTimer = null;
	/**
	 * Bound to the looper of the thread that builds the dialog, so posted callbacks run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Anchor text captured at construction; stays null when the anchor is not a TextView.
	 */
	private String initialText = null;
	
	@SuppressWarnings("deprecation")
	public InputKeyboardDialog(BaseActivity activity, View anchorView, KeyListener listener, int maxLength, int gravity, int width, int height) {
		// The multi_function_keyboard style themes the dialog; views are created later in
		// onCreate.
		super(activity, R.style.multi_function_keyboard);
		this.anchorView = anchorView;
		if(anchorView instanceof EditText){
			initialText = ((EditText)anchorView).getText().toString();
		}
		else if(anchorView instanceof TextView){
			initialText = ((TextView)anchorView).getText().toString();
		}
		this.listener = listener;
		this.gravity = gravity;
		this.activity = activity;
		this.maxLength = maxLength;
		this.width = width;
		this.height = height;
		this.input = new StringBuffer();
	}
	
	private View createTabView(Context context, int titleResId){
        // Screens at most 853 pixels tall get the compact tab layout; the same test picks the
        // keyboard layout in onCreate.
        View tab = LayoutInflater.from(context).inflate(context.getResources().getDisplayMetrics().heightPixels<=853?R.layout.layout_tab_800:R.layout.layout_tab, null);
        ((AutoResizeTextView)tab.findViewById(R.id.tv_title)).setText(titleResId);
        return tab;
    }
	
	private void addTab(Context context, com.evvevik.bcm.stocktrading.ui.view.TabHost tabHost, String tag, int titleResId, int contentId){
        TabHost.TabSpec tab = tabHost.newTabSpec(tag);
        tab.setIndicator(createTabView(tabHost.getContext(), titleResId));
        // Content is an existing view id inside the TabHost layout, which the tab shows and hides.
        tab.setContent(contentId);
        tabHost.addTab(tab);
    }
	
	/**
	 * With no focused view there is no window token, so nothing is hidden.
	 */
	private void hideKeyboard(){
		View v = this.getCurrentFocus();
        if(v != null) {
            InputMethodManager immHide = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            immHide.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}
	
	private void showKeyboard(){
        InputMethodManager immHide = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Targets searchInput, so it only works after onCreate has found that view.
        immHide.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Dispatches on every call, including an empty string after the last digit is removed.
	 */
	private void notifyInput(){
		if(input.length()>=0){
			listener.dispatchText(anchorView, input.toString());
		}
	}
	
	/**
	 * Sends the text the anchor had at construction, possibly null; does nothing without a
	 * listener.
	 */
	public void sendInitialText(){
		if(listener!=null){
			listener.dispatchText(anchorView, initialText);
		}
	}

	/**
	 * Reply to the RECENT request: the progress shown in onTabChanged is dismissed and the quotes
	 * are added, both on the handler's thread.
	 */
	@Override
	public void onOrder(final GenericParser parser) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				activity.dismissProgress();
				recentAdapter.addStockInfos(parser.getQuotes());
			}
		});
	}

	/**
	 * Replaces the search list with the reply's items on the handler's thread.
	 */
	@Override
	public void onSearchEvent(final SearchEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchAdapter.setItems(event.getItems());
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(goButton)){
			// Go is ignored while empty. Otherwise leading zeros drop out in parsing, so "0042" is
			// formatted from 42 with no decimals, then ENTER follows and the dialog closes.
			if(input.length()>0){
				listener.dispatchText(anchorView, NumberFormatter.formatDecimal(new BigDecimal(input.toString()), 0, false));
				listener.dispatchKey(anchorView, BaseKeyboardDialog.Key.ENTER);
				dismiss();
			}
		}
		else{
			// Backspace on an empty buffer changes nothing but still notifies.
			if(view.equals(backspaceButton)){
				if(input.length()>0){
					input.deleteCharAt(input.length()-1);
				}
			}
			else if(input.length()<maxLength || maxLength<=0){
				if(view.equals(digitButton0)){
					// append(int) adds the decimal digit character.
					input.append(0);
				}
				else if(view.equals(digitButton1)){
					input.append(1);
				}
				else if(view.equals(digitButton2)){
					input.append(2);
				}
				else if(view.equals(digitButton3)){
					input.append(3);
				}
				else if(view.equals(digitButton4)){
					input.append(4);
				}
				else if(view.equals(digitButton5)){
					input.append(5);
				}
				else if(view.equals(digitButton6)){
					input.append(6);
				}
				else if(view.equals(digitButton7)){
					input.append(7);
				}
				else if(view.equals(digitButton8)){
					input.append(8);
				}
				else if(view.equals(digitButton9)){
					input.append(9);
				}
			}
			notifyInput();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Touches outside the window pass to the windows behind, so the screen under the keypad
		// stays usable.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		if(activity.getResources().getDisplayMetrics().heightPixels<=853) setContentView(R.layout.dialog_mulit_function_integer_keyboard_800);
		else setContentView(R.layout.dialog_mulit_function_integer_keyboard);
		
		//initiate tabHost
		tabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost)findViewById(R.id.th_keyboard);
		// setup must precede addTab for a TabHost found by id.
		tabHost.setup();
        addTab(getContext(), tabHost, "INPUT", R.string.keyboard_input, R.id.layout_keyboard_input);
        addTab(getContext(), tabHost, "RECENT", R.string.keyboard_recent, R.id.layout_keyboard_recent);
        addTab(getContext(), tabHost, "SEARCH", R.string.keyboard_search, R.id.layout_keyboard_search);
        tabHost.getTabWidget().setStripEnabled(false);
        int tabCount = tabHost.getTabWidget().getChildCount();
        for(int i=0; i<tabCount; i++){
        	// Each tab indicator gets the green selector and wraps its content height.
        	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_tbtn_keyboard_green_selector);
        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        tabHost.setOnTabChangedListener(this);
        
        // sends the search request once typing has paused for a second
        searchTimer = new CountDownTimer(1000l, 1000l) {
			
			@Override
			public void onTick(long millisUntilFinished) {} //do nothing
			
			@Override
			public void onFinish() {
				try {
					// Reads the field when the timer fires, so only the latest text is sent; on an
					// exception the trace is printed and the search is skipped.
					CommandQueue.getInstance().sendTimed(AppSettings.getInstance().getLanguage2(), searchInput.getText().toString(), 1);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
				}
			}
		};

        recentListView = (ListView)tabHost.findViewById(R.id.lv_recent_search);
        recentAdapter = new StockSearchAdapter(activity);
        recentListView.setAdapter(recentAdapter);
        recentListView.setOnItemClickListener(this);
        
        // Looked up inside tabHost because the search views live in the SEARCH tab content.
        searchInput = (EditText)tabHost.findViewById(R.id.et_stock_search);
        searchListView = (ListView)tabHost.findViewById(R.id.lv_stock_search);
        searchAdapter = new StockCodeAdapter(activity);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit restarts the one-second wait and clears old results; an empty field
				// leaves the timer stopped, so no empty query is sent.
				searchTimer.cancel();
				searchAdapter.clear();
				if(s.length()>0) searchTimer.start();
			}
		});
        
        digitButton1 = (Button)findViewById(R.id.btn_1);
        digitButton1.setOnClickListener(this);
        digitButton2 = (Button)findViewById(R.id.btn_2);
        digitButton2.setOnClickListener(this);
        digitButton3 = (Button)findViewById(R.id.btn_3);
        digitButton3.setOnClickListener(this);
        digitButton4 = (Button)findViewById(R.id.btn_4);
        digitButton4.setOnClickListener(this);
        digitButton5 = (Button)findViewById(R.id.btn_5);
        digitButton5.setOnClickListener(this);
        digitButton6 = (Button)findViewById(R.id.btn_6);
        digitButton6.setOnClickListener(this);
        digitButton7 = (Button)findViewById(R.id.btn_7);
        digitButton7.setOnClickListener(this);
        digitButton8 = (Button)findViewById(R.id.btn_8);
        digitButton8.setOnClickListener(this);
        digitButton9 = (Button)findViewById(R.id.btn_9);
        digitButton9.setOnClickListener(this);
        digitButton0 = (Button)findViewById(R.id.btn_0);
        digitButton0.setOnClickListener(this);
        
        goButton = (Button)findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);
        
        backspaceButton = (ImageButton)findViewById(R.id.ibtn_backspace);
        backspaceButton.setOnClickListener(this);
        
	}

	@Override
	protected void onStart() {
		super.onStart();
    	// Registering here and removing in onStop keeps the singleton dispatcher from calling a
    	// stopped dialog.
    	EventDispatcher.getInstance().addSearchListener(this);
    	EventDispatcher.getInstance().addSettingsListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if(listener!=null){
			// Items are cast to String, so both adapters must return strings; ENTER is sent with
			// searchInput as the sender, not anchorView.
			if(l.equals(recentListView)){
				listener.dispatchText(anchorView, (String)recentAdapter.getItem(position));	
				listener.dispatchKey(searchInput, BaseKeyboardDialog.Key.ENTER);
			}
			else if(l.equals(searchListView)){
				listener.dispatchText(anchorView, (String)searchAdapter.getItem(position));
				listener.dispatchKey(searchInput, BaseKeyboardDialog.Key.ENTER);
			}
		}
		// Dismisses even when there is no listener.
		dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
    	EventDispatcher.getInstance().removeSearchListener(this);
    	// Mirrors onStart; both listener kinds are removed together.
    	EventDispatcher.getInstance().removeSettingsListener(this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if("SEARCH".equals(tabId)){
			// SEARCH grows the window to the full screen height and opens the soft keyboard for
			// searchInput.
			WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
			layoutParams.gravity = gravity;
            layoutParams.width = width;
            layoutParams.height = getContext().getResources().getDisplayMetrics().heightPixels;
            getWindow().setAttributes(layoutParams);
            showKeyboard();
		}
		else{
			if("RECENT".equals(tabId)){
				// The request is sent only when recent searches exist. The loading dialog it shows
				// is closed in onOrder, or here when sending throws; the byte tag and broker id
				// are passed as given.
				if(AppSettings.getInstance().getRecentSearches().size()>0){
					activity.showLoadingDialog();
					try {
						CommandQueue.getInstance().sendTagged((byte) 54, this.activity.getResources().getInteger(R.integer.broker_id), AppSettings.getInstance().getLanguage2(),
								AppSettings.getInstance().getRecentSearches(), DEFAULT_CODES);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						activity.dismissProgress();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						activity.dismissProgress();
					} catch (LibraryNotLoadedException e) {
						e.printStackTrace();
						activity.dismissProgress();
					}
				}
			}
			// Every other tab restores the constructor's size and hides the soft keyboard.
			WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
			layoutParams.gravity = gravity;
            layoutParams.width = width;
            layoutParams.height = height;
            getWindow().setAttributes(layoutParams);
			hideKeyboard();
		}
	}
	
	@Override
	public void show() {
		super.show();
		// Set after super.show so the created window receives them.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = gravity;
        layoutParams.width = width;
        layoutParams.height = height;
        getWindow().setAttributes(layoutParams);
	}
}
