/*
 * Shows a translucent list of index labels and turns a tapped label into a code stored in the
 * shared ChartSettings singleton, then notifies the ByteSelectListener with the byte 3.
 * ChartSettings.getLogScale decides both which labels are listed and how a tap is stored: when
 * true, toIndexCode gives six-digit codes for setStockCode; otherwise, toSymbol gives letter
 * symbols for setIndexCode. The list is filled only once, during construction, so it reflects the
 * settings at that moment. The page also consumes touches that land on it.
 */
package com.evvevik.bcm.imagechart.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvevik.bcm.imagechart.gui.listeners.ByteSelectListener;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.imagechart.resource.R;

public class IndexMenu implements View.OnTouchListener, AdapterView.OnItemClickListener
{
	private View				pageView	= null;
	private LayoutInflater		inflater	= null;
	private ListView			listView	= null;
	private ByteSelectListener	callback	= null;
	private Context				context		= null;
	private ArrayAdapter<String>	adapter		= null;

	public IndexMenu(Context context, ByteSelectListener callback)
	{
		super();
		this.callback = callback;
		this.context = context;
		initInflater(context);
		initMenuView(context);
	}
	
	/**
	 * Compares the shown text with each localized label in turn, so text matching none of them
	 * gives null, which is then stored by setStockCode. For example, text equal to
	 * csi_300_detail_label gives "000300".
	 */
	private String toIndexCode(String text, Context context){
		if(context.getText(R.string.csi_300_detail_label).toString().equals(text)){
			return "000300";
		}else if(context.getText(R.string.sse_composite_detail_label).toString().equals(text)){
			return "000001";
		}else if(context.getText(R.string.sse_a_share_detail_label).toString().equals(text)){
			return "000002";
		}else if(context.getText(R.string.sse_b_share_detail_label).toString().equals(text)){
			return "000003";
		}else if(context.getText(R.string.sse_380_detail_label).toString().equals(text)){
			return "000009";
		}else if(context.getText(R.string.sse_180_detail_label).toString().equals(text)){
			return "000010";
		}
		
		return null;
		
	}

	/**
	 * This must run before initMenuView, which inflates the page with this inflater.
	 */
	private void initInflater(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The same label lookup as toIndexCode, for the list shown when log scale is off; the hsif
	 * label is matched here even though it is listed only while the legend is shown.
	 */
	private String toSymbol(String text, Context context){
		if(context.getText(R.string.hsi_detail_label).toString().equals(text)){
			return "HSI";
		}else if(context.getText(R.string.hscei_detail_label).toString().equals(text)){
			return "HSCEI";
		}else if(context.getText(R.string.hscci_detail_label).toString().equals(text)){
			return "HSCCI";
		}else if(context.getText(R.string.hsf_detail_label).toString().equals(text)){
			return "HSF";
		}else if(context.getText(R.string.hsu_detail_label).toString().equals(text)){
			return "HSU";
		}else if(context.getText(R.string.hsp_detail_label).toString().equals(text)){
			return "HSP";
		}else if(context.getText(R.string.hsc_detail_label).toString().equals(text)){
			return "HSC";
		}else if(context.getText(R.string.hsif_detail_label).toString().equals(text)){
			return "HSIF";
		}
		
		return null;
	}

	@SuppressLint("InflateParams")
	private void initMenuView(Context context)
	{
		pageView =  inflater.inflate(R.layout.indices_menu_page_layout, null);

		// Alpha 180 out of 255 leaves the menu background partly transparent.
		pageView.getBackground().setAlpha(180);
		pageView.setOnTouchListener(this);
		listView = (ListView) pageView.findViewById(R.id.indices_menu_listview);
		// The single-resource ArrayAdapter constructor needs indices_menu_item_layout to be a
		// TextView, because it binds each label to that layout.
		adapter = new ArrayAdapter<String>(context, R.layout.indices_menu_item_layout);
		populateItems(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void populateItems(Context context)
	{
		// Clearing first means that filling the list again replaces the rows rather than adding
		// duplicates.
		adapter.clear();

		// When true, six labels are listed; otherwise seven, or eight with the legend shown.
		if(ChartSettings.getInstance().getLogScale()){
			adapter.add(context.getText(R.string.csi_300_detail_label).toString());
			adapter.add(context.getText(R.string.sse_composite_detail_label).toString());
			adapter.add(context.getText(R.string.sse_a_share_detail_label).toString());
			adapter.add(context.getText(R.string.sse_b_share_detail_label).toString());
			adapter.add(context.getText(R.string.sse_380_detail_label).toString());
			adapter.add(context.getText(R.string.sse_180_detail_label).toString());
		}else{
			adapter.add(context.getText(R.string.hsi_detail_label).toString());
			adapter.add(context.getText(R.string.hscei_detail_label).toString());
			adapter.add(context.getText(R.string.hscci_detail_label).toString());
			// Inserted as the fourth row only when the legend is shown, so the positions of the
			// rows after it move down by one.
			if(ChartSettings.getInstance().getShowLegend()){
				adapter.add(context.getText(R.string.hsif_detail_label).toString());
			}
			adapter.add(context.getText(R.string.hsf_detail_label).toString());
			
			adapter.add(context.getText(R.string.hsu_detail_label).toString());
			adapter.add(context.getText(R.string.hsp_detail_label).toString());
			adapter.add(context.getText(R.string.hsc_detail_label).toString());
		}
	
		adapter.notifyDataSetChanged();
	}

	public View getView()
	{
		return pageView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		if (adapter.equals(listView))
		{
			
			// The flag is read again at click time, so it must still match the value used when the
			// list was filled; otherwise the label is looked up in the other table and gives null.
			if(ChartSettings.getInstance().getLogScale()){
				ChartSettings.getInstance().setStockCode(toIndexCode((String) listView.getItemAtPosition(position).toString(), context));
			}else{
				ChartSettings.getInstance().setIndexCode(toSymbol((String) listView.getItemAtPosition(position).toString(), context));
			}
			
		
			// Called after the setting is stored, so the listener already sees the new code.
			callback.onByteSelected((byte) 3);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Swallowing touches on the page keeps them from reaching the views behind the menu.
		if (v.equals(pageView))
			return true;
		else
			return false;
	}
}
