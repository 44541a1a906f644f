/*
 * Shows news sources as checkbox rows for filtering, with an "all" entry whose id is
 * SettingsHolder.DEFAULT_VALUE. setSources reads the saved selection, a comma-separated id list
 * from SettingsHolder, into selectedIds, and getView uses that set to check each box. Row holders
 * are kept in holders, keyed by the position at which each row was first inflated. The click
 * listener keeps the "all" box and the other boxes in step through that map, and isSourceChecked
 * reads checkbox state from it.
 */
package com.evvevik.bcm.stocktrading.quote.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.SettingsHolder;
import com.evvevik.core.model.SourceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class NewsSourceFilterAdapter extends BaseAdapter {
	    	
    private Activity activity = null;
    
    private ArrayList<SourceItem> sources = null;
    
    /**
     * Holders of the rows inflated so far, each under the position at which it was created; a
     * recycled row keeps its first key.
     */
    private HashMap<Integer, SourceViewHolder> holders = null; 
    
    /**
     * Ids to show as checked, filled only by setSources; clicks change the checkboxes but never
     * this set.
     */
    private HashSet<Integer> selectedIds = null;
    
    private int count = 0;
    
	public NewsSourceFilterAdapter(Activity activity) {
		this.activity = activity;
		
		this.holders = new HashMap<Integer, SourceViewHolder>();
        this.selectedIds = new HashSet<Integer>();
	}
	
	/**
	 * The list must be non-null. Saved entries that fail Integer.parseInt are skipped, so "3,5,x"
	 * adds 3 and 5; a null or empty saved value adds nothing. Ids are added to whatever the set
	 * already holds.
	 */
	public void setSources(ArrayList<SourceItem> sources) { 
		this.sources = sources;
		this.count = this.sources.size();
		
		String selectedSources = SettingsHolder.getInstance().getName();
		if ((selectedSources != null) && !selectedSources.isEmpty())
		{
			String[] selectedIds = selectedSources.split(",");
			for (String selectedId : selectedIds)
			{
				try
				{
					this.selectedIds.add(Integer.parseInt(selectedId));
				}
				catch (Exception e)
				{
				}
			}
		}
		
		// every source except the "all" entry is selected: select "all" too
		if (this.selectedIds.size() == (sources.size() - 1))
		{
			// E.g. 5 sources with 4 saved ids gives 4 == 5 - 1, so the "all" id is added as well.
			this.selectedIds.add(SettingsHolder.DEFAULT_VALUE);
		}
		
		this.notifyDataSetChanged();
	}

	/**
	 * Returns false when no holder is stored under the given key; otherwise reports that holder's
	 * checkbox state.
	 */
	public boolean isSourceChecked(int sourceId) {
		return this.holders.containsKey(sourceId) ? this.holders.get(sourceId).checkBox.isChecked() : false;
	}
	
    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        return this.sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the source's own id, not its position.
        return this.sources.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SourceViewHolder holder = null;
        
        if (convertView == null) {
            holder = new SourceViewHolder();

            convertView = this.activity.getLayoutInflater().inflate(
    				R.layout.layout_news_source_filter_row, parent, false);
            
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_news_source_filter_row);            
            
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_src);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_src);

            convertView.setTag(holder);
            // Stored only when a row is first inflated; recycled rows are not stored again under
            // new positions.
            this.holders.put(position, holder);
        } else {
            holder = (SourceViewHolder) convertView.getTag();
        }

        if (position % 2 != 0) {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
        } else {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
        }
        
        if (this.sources != null) {
        	final SourceItem source = this.sources.get(position);
        	
            if ("en".equals(AppSettings.getInstance().getLanguage2())) {
            	holder.labelView.setText(source.getDesp());            	            	
			} else if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
            	holder.labelView.setText(source.getChiDesp());            	
			} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
            	holder.labelView.setText(source.getCnDesp());     
            }
                        
            holder.checkBox.setChecked(this.selectedIds.contains(source.getId()));
            // The tag holds the source id, which lets the click listener tell the "all" box from a
            // single source.
            holder.checkBox.setTag(Integer.valueOf(source.getId()));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

            	@Override
    			public void onClick(View view) {                        	                        	                                  	                    		
            		// The "all" box copies its new state onto every other stored checkbox; rows
            		// never inflated are not in holders and stay unchanged.
            		if (SettingsHolder.DEFAULT_VALUE.equals(view.getTag()))
            		{
            			for (Integer key : holders.keySet())
            			{          				
            				if (SettingsHolder.DEFAULT_VALUE.equals(key))
            				{
            					continue;
            				}
            				
            				SourceViewHolder holder = holders.get(key);
            				holder.checkBox.setChecked(((CheckBox) view).isChecked());      				
            			}
            		}
            		else
            		{
            			boolean notifyChange = true;
            			// Unchecking one source removes the "all" box's change listener, then
            			// unchecks that box.
            			if (!((CheckBox) view).isChecked())
            			{
            				holders.get(SettingsHolder.DEFAULT_VALUE).checkBox.setOnCheckedChangeListener(null);
            				holders.get(SettingsHolder.DEFAULT_VALUE).checkBox.setChecked(false);            				            				
            			}
            			else
            			{
            				// Checking one source leaves "all" checked only if every other stored
            				// checkbox is checked. E.g. with three sources of which two are
            				// checked the result is false, and checking the third makes it true.
            				for (Integer key : holders.keySet())
                			{ 
                				if (SettingsHolder.DEFAULT_VALUE.equals(key))
                				{
                					continue;
                				}
                				
                				notifyChange &= holders.get(key).checkBox.isChecked();        				
                			}
        					holders.get(SettingsHolder.DEFAULT_VALUE).checkBox.setChecked(notifyChange);                				
            			}
            		}
                        		
    			}
            });
        }

        return convertView;
    }
    
    private static class SourceViewHolder {        	
        RelativeLayout rowLayout;
        TextView labelView;
        CheckBox checkBox;
    }	

}
