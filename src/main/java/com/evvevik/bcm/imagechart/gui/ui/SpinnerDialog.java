/*
 * Shows string choices as a single-choice radio list in a titled dialog and reports the outcome to
 * a SpinnerActionListener. The constructor builds the window and list and preselects the current
 * value. Done sends the checked item to onConfirm and Cancel calls onCancel, each passing the
 * anchor view given at construction. Every handled click dismisses the dialog, and show resizes
 * the window once it is on screen.
 */
package com.evvevik.bcm.imagechart.gui.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import com.evvevik.bcm.imagechart.gui.listeners.SpinnerActionListener;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.imagechart.res.R;

import java.util.ArrayList;

public class SpinnerDialog extends Dialog implements View.OnClickListener {

	private ArrayAdapter<String> adapter;
	private SpinnerActionListener listener = null;
	private DragSortListView listView = null;
	private TextView titleView = null;
	private Button doneButton = null;
	private Button cancelButton = null;
	private ImageButton closeButton = null;
	private Context context = null;
	private View anchorView = null;
	
	public SpinnerDialog(
		Context context
		, View anchorView
		, int titleStringResId
		, SpinnerActionListener listener
		, ArrayList<String> values
		, boolean sortable
		, String currentSelectedValue) {
		
		super(context);
		
		this.anchorView = anchorView;
		this.context = context;
		this.listener = listener;
		
		// Back presses and outside touches cannot close it, so only the buttons end the dialog.
		setCancelable(false);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SECURE, 
				WindowManager.LayoutParams.FLAG_SECURE); 
		
		setContentView(R.layout.dialog_chart_spinner);
		
		listView = (DragSortListView)findViewById(R.id.lv_spinner);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
        // Dragging is switched off, so the list acts only as a selector.
        listView.setDragEnabled(false);
        adapter = new ArrayAdapter<String>(context, R.layout.list_item_radio, R.id.text, values);
        listView.setAdapter(adapter);
        
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(titleStringResId);
        
        doneButton = (Button)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        
        if (null != currentSelectedValue) {
        	// Clicking the row of the current value checks it in single-choice mode, so pressing
        	// Done without a tap confirms that value; setSelection then scrolls it into view.
        	listView.performItemClick(listView.getChildAt(values.indexOf(currentSelectedValue)), values.indexOf(currentSelectedValue), listView.getItemIdAtPosition(values.indexOf(currentSelectedValue)));
        	listView.setSelection(values.indexOf(currentSelectedValue));
        }
	}

	@Override
	public void onClick(View v) {
		if (v.equals(doneButton)) {
			// Position -1 means nothing is checked; then no callback runs, but the dialog is still
			// dismissed.
			if (-1 != listView.getCheckedItemPosition()) {
				listener.onConfirm(anchorView, adapter.getItem(listView.getCheckedItemPosition()));
			}
		} else if (v.equals(cancelButton)) {
			listener.onCancel(anchorView);
		}
		
		dismiss();
	}
	
	@Override
	public void show() {
		super.show();
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// The window is half the screen wide and full height. verticalMargin is a fraction, so 10
		// pixels on a 2000-pixel-high screen gives 0.005.
		lp.width = context.getResources().getDisplayMetrics().widthPixels / 2;
		lp.height = context.getResources().getDisplayMetrics().heightPixels;
		lp.verticalMargin = 10f / context.getResources().getDisplayMetrics().heightPixels;
		getWindow().setAttributes(lp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
