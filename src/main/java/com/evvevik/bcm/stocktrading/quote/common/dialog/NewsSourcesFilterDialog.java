/*
 * Shows the news sources in a checkable list. On save, it writes the ids of the checked sources to
 * SettingsHolder as one comma-separated string, asks the RefreshCallback to reload, and closes. A
 * null source list skips setSources, leaving the adapter in its initial state.
 */
package com.evvevik.bcm.stocktrading.quote.common.dialog;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.quote.common.manager.SettingsHolder;
import com.evvevik.bcm.stocktrading.quote.common.adapter.NewsSourceFilterAdapter;
import com.evvevik.bcm.stocktrading.quote.common.listener.RefreshCallback;
import com.evvevik.core.model.SourceItem;

import java.util.ArrayList;

public class NewsSourcesFilterDialog extends BaseDialog implements
		OnClickListener {

	private ListView listView = null;
	private NewsSourceFilterAdapter adapter = null;
	private Button saveButton = null;
	private RefreshCallback callback;

	public NewsSourcesFilterDialog(Activity activity,
			final RefreshCallback callback, ArrayList<SourceItem> sourceItems) {
		super(activity, android.R.style.Theme_Light);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_news_sources_filter);
		this.callback = callback;

		this.listView = (ListView) this.findViewById(R.id.lv_filter);
		this.adapter = new NewsSourceFilterAdapter(activity);
		this.listView.setAdapter(this.adapter);

		this.saveButton = (Button) this.findViewById(R.id.btn_save);
		this.saveButton.setOnClickListener(this);
		
		if(sourceItems != null){
			this.adapter.setSources(sourceItems);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(this.saveButton)) {
			StringBuffer buffer = new StringBuffer();
			// Ids equal to SettingsHolder.DEFAULT_VALUE are never written, even when checked. A
			// comma precedes each id after the first, so checked ids 3 and 7 give "3,7", and no
			// checks give an empty string.
			for (int index = 0, count = this.adapter.getCount(); index < count; index++) {
				SourceItem sourceItem = (SourceItem) this.adapter.getItem(index);
				int id = sourceItem.getId();
				if (id != SettingsHolder.DEFAULT_VALUE) {
					if (this.adapter.isSourceChecked(index)) {
						if (buffer.length() > 0) {
							buffer.append(",");
						}
						buffer.append(id);
					}
				}
			}
			// The new string replaces the previous selection entirely. refresh is called after the
			// store, so it sees the new value.
			SettingsHolder.getInstance().setName(buffer.toString());
			this.callback.refresh();
			this.dismiss();
		}
	}

}
