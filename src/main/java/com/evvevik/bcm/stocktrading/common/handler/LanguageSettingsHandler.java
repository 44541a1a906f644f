/*
 * Backs a language settings tab whose three check boxes act as a single-choice group. Choosing one
 * unticks the others, applies the language through AppSettings, and then triggers the back button,
 * which saves settings and returns to SettingActivity. updateCheckBoxes syncs the boxes from the
 * stored language code.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.SettingActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.framework.exception.ApplicationException;

public class LanguageSettingsHandler implements View.OnClickListener
{
	private Button backButton = null;
	private TabHost tabHost = null;
	
	private Activity activity = null;
	
	private CheckBox defaultCheckBox = null;
	private CheckBox englishCheckBox = null;
	private CheckBox traditionalChineseCheckBox = null;
	
	public LanguageSettingsHandler(Activity activity, RelativeLayout headerBar, LinearLayout tabContent)
	{
		this.activity = activity;
		
		// Header bar
		backButton = (Button)headerBar.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		// TabHost is reached three parents above tabContent, so the layout must keep that nesting
		// depth or the cast fails.
		tabHost = (TabHost)tabContent.getParent().getParent().getParent();
		
		defaultCheckBox = (CheckBox)tabContent.findViewById(R.id.cb_default);
		defaultCheckBox.setOnClickListener(this);
		
		englishCheckBox = (CheckBox)tabContent.findViewById(R.id.cb_english);
		englishCheckBox.setOnClickListener(this);
		
		traditionalChineseCheckBox = (CheckBox)tabContent.findViewById(R.id.cb_tradtional_chinese);
		traditionalChineseCheckBox.setOnClickListener(this);
	}
	
	/**
	 * Maps the stored code to the boxes: "tc" ticks traditional Chinese, "sc" leaves all three
	 * unticked, and any other value, null included, ticks English. The default box is never ticked
	 * here.
	 */
	public void updateCheckBoxes()
	{
		if("tc".equals(AppSettings.getInstance().getLanguage2()))
		{
			traditionalChineseCheckBox.setChecked(true);
			englishCheckBox.setChecked(false);
			defaultCheckBox.setChecked(false);
		}
		else if("sc".equals(AppSettings.getInstance().getLanguage2()))
		{
			traditionalChineseCheckBox.setChecked(false);
			englishCheckBox.setChecked(false);
			defaultCheckBox.setChecked(false);
		}
		else
		{
			traditionalChineseCheckBox.setChecked(false);
			englishCheckBox.setChecked(true);
			defaultCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each language choice ends by clicking this button, so saving here covers every choice
		// before the screen is left.
		if(v.equals(backButton))
		{
			AppSettings.getInstance().saveSettings(activity.getApplicationContext());
			
			Intent intent = new Intent();
			intent.setClass(activity.getApplicationContext(), SettingActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		else if(v.equals(defaultCheckBox))
		{
			// Android has already toggled the box when onClick runs, so unchecked here means a
			// ticked box was clicked. The else branch ticks it again, so the clicked choice stays
			// selected.
			if(defaultCheckBox.isChecked())
			{
				englishCheckBox.setChecked(false);
				traditionalChineseCheckBox.setChecked(false);
				
				try
				{
					// Default applies with true and sets no language code, unlike the other two,
					// which set "en" or "tc" first and apply with false.
					AppSettings.getInstance().applyLanguage(activity.getApplicationContext(), true);
				}
				catch(ApplicationException e)
				{
					e.printStackTrace();
				}
				
				// Reuses the back button's handler to save the settings and leave.
				backButton.performClick();
			}
			else
			{
				defaultCheckBox.setChecked(true);
			}
		}
		else if(v.equals(englishCheckBox))
		{
			if(englishCheckBox.isChecked())
			{
				defaultCheckBox.setChecked(false);
				traditionalChineseCheckBox.setChecked(false);
				
				AppSettings.getInstance().setLanguage("en");
				try
				{
					AppSettings.getInstance().applyLanguage(activity.getApplicationContext(), false);
				}
				catch(ApplicationException e)
				{
					e.printStackTrace();
				}
				
				backButton.performClick();
			}
			else
			{
				englishCheckBox.setChecked(true);
			}
		}
		else if(v.equals(traditionalChineseCheckBox))
		{
			if(traditionalChineseCheckBox.isChecked())
			{
				defaultCheckBox.setChecked(false);
				englishCheckBox.setChecked(false);
				
				AppSettings.getInstance().setLanguage("tc");
				try
				{
					AppSettings.getInstance().applyLanguage(activity.getApplicationContext(), false);
				}
				catch(ApplicationException e)
				{
					e.printStackTrace();
				}
				
				backButton.performClick();
			}
			else
			{
				traditionalChineseCheckBox.setChecked(true);
			}
		}
	}
}
