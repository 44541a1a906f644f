/*
 * Single-choice list dialog with Done, Cancel and an optional Edit button. It reports the checked
 * string, or an edit click, to an OnKeyboardListener and then closes. The caller is identified
 * either by an index or by an anchor view. The anchor constructor leaves index at -1, and onClick
 * uses that value to choose between the view-based and index-based callbacks. A given initial
 * value is looked up in the list and pre-checked.
 */
package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;

import java.util.ArrayList;

public class SpinnerDialog extends BaseDialog implements View.OnClickListener{

	private OnKeyboardListener listener = null;
	
	private DragSortListView listView = null;
	private TextView titleView = null;
	private Button doneButton = null;
	private Button cancelButton = null;
	private ImageButton editButton = null;
	
	/**
	 * Null when the dialog is built with an index; passed back to the listener in anchor mode.
	 */
	private View anchorView = null;
	/**
	 * These start at -1. show() repositions the window only when yOffset is positive, and resizes
	 * it only when all three are positive.
	 */
	private int width = -1;
	private int height = -1;
	private int yOffset = -1;
	
	/**
	 * -1 selects the anchor-view callbacks; any other value selects the index callbacks.
	 */
	private int index = -1;
	private ArrayAdapter<String> adapter;
	
	public SpinnerDialog(Context context, int index, int titleResId, 
			OnKeyboardListener listener, ArrayList<String> list, boolean fullWidth, String value) {
		super(context);
		this.index = index;
		this.listener = listener;
		setCancelable(false);
		
		// The no-title feature is requested before setContentView, as a Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.dialog_spinner);
		
		listView = (DragSortListView)findViewById(R.id.lv_spinner);
        // Single choice mode makes the list track one checked row, which Done reads through
        // getCheckedItemPosition.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        
        adapter = new ArrayAdapter<String>(context, R.layout.list_item_radio, R.id.text, list);
        listView.setAdapter(adapter);
        
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(titleResId);
        doneButton = (Button)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        editButton = (ImageButton) findViewById(R.id.ibtn_edit);
        // With fullWidth false, the Edit button is removed from the layout and gets no click
        // listener.
        if(fullWidth){
        	editButton.setOnClickListener(this);
        }else{
        	editButton.setVisibility(View.GONE);
        }
        if (value != null) {
			// The value's position from list.indexOf is clicked programmatically so it becomes the
			// checked row, then scrolled into view.
			listView.performItemClick(listView.getChildAt(list.indexOf(value)), list.indexOf(value), listView.getItemIdAtPosition(list.indexOf(value)));
			listView.setSelection(list.indexOf(value));
		}
	}
	
	/**
	 * Same setup as the index constructor, but it keeps an anchor view and leaves index at -1.
	 */
	public SpinnerDialog(Context context, View anchorView, 
			int titleResId, OnKeyboardListener listener, ArrayList<String> list, boolean fullWidth, String value) {
		super(context);
		this.anchorView = anchorView;
		this.listener = listener;
		setCancelable(false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.dialog_spinner);
		
		listView = (DragSortListView)findViewById(R.id.lv_spinner);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        
        adapter = new ArrayAdapter<String>(context, R.layout.list_item_radio, R.id.text, list);
        listView.setAdapter(adapter);
        
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(titleResId);
        doneButton = (Button)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        editButton = (ImageButton) findViewById(R.id.ibtn_edit);
        if(fullWidth){
        	editButton.setOnClickListener(this);
        }else{
        	editButton.setVisibility(View.GONE);
        }
        if (value != null) {
			listView.performItemClick(listView.getChildAt(list.indexOf(value)), list.indexOf(value), listView.getItemIdAtPosition(list.indexOf(value)));
			listView.setSelection(list.indexOf(value));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(doneButton)) {
			// With no row checked, Done closes the dialog without calling the listener.
			if (ListView.INVALID_POSITION != listView.getCheckedItemPosition()) {
				if(index == -1){
					listener.onViewTextSet(anchorView, adapter.getItem(listView.getCheckedItemPosition()));
				}else{
					listener.onIndexAndTextSelected(index, adapter.getItem(listView.getCheckedItemPosition()));
				}
			}
		}else if (v.equals(editButton)) {
			// Edit reports the anchor view or the index, depending on which constructor built the
			// dialog.
			if(index == -1){
				listener.onBtnEditClicked(anchorView);
			}else{
				listener.onIndexSelected(index);
			}
		}
		// Runs for every click, so Cancel, Done and Edit all close the dialog.
		dismiss();
	}
	
	@Override
	public void show() {
		super.show();
		if (width > 0 && height > 0 && yOffset > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Pins the window to the top, centered horizontally, lp.y pixels down.
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;  
			lp.width = width;
			lp.height = height;
			lp.y = yOffset;
			getWindow().setAttributes(lp);
		} else if (yOffset > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;  
			lp.y = yOffset;
			getWindow().setAttributes(lp);
		}
	}
}
