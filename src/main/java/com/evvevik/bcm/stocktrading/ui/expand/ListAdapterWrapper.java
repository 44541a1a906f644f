/*
 * Forwards every ListAdapter call to a wrapped adapter, so subclasses override only what they
 * change, as ExpandableRowAdapter does with getView. Data-set observers are registered on the
 * wrapped adapter, so change notifications must come from it; the wrapper's own BaseAdapter
 * observable never receives any observer.
 */
package com.evvevik.bcm.stocktrading.ui.expand;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public abstract class ListAdapterWrapper extends BaseAdapter implements WrapperListAdapter {

	protected ListAdapter wrappedAdapter;
	
	public ListAdapterWrapper(ListAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return this.wrappedAdapter.areAllItemsEnabled();
	}
	
	@Override
	public int getCount() {
		return this.wrappedAdapter.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return this.wrappedAdapter.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return this.wrappedAdapter.getItemId(position);
	}
	
	/**
	 * View types and their count come from the wrapped adapter, so a recycled convertView handed
	 * back has the type that the wrapped getView expects.
	 */
	@Override
	public int getItemViewType(int position) {
		return this.wrappedAdapter.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.wrappedAdapter.getView(position, convertView, parent);
	}
	
	@Override
	public int getViewTypeCount() {
		return this.wrappedAdapter.getViewTypeCount();
	}
	
	@Override
	public ListAdapter getWrappedAdapter() {
		return this.wrappedAdapter;
	}
	
	@Override
	public boolean hasStableIds() {
		return this.wrappedAdapter.hasStableIds();
	}
	
	@Override
	public boolean isEmpty() {
		return this.wrappedAdapter.isEmpty();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return this.wrappedAdapter.isEnabled(position);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.wrappedAdapter.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.wrappedAdapter.unregisterDataSetObserver(observer);
	}
}
