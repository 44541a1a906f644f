/*
 * Shows three index rows (HSI, HSCEI and HSIF) that take turns in a flipper, and keeps each row's
 * nominal, change and turnover text up to date. The constructor inflates one row per index from
 * the same layout, hides the turnover fields on the second and third rows, and starts the
 * rotation; the toggle button then stops or restarts it. Each row has two feeds. updateX(Quote)
 * writes values straight from a Quote. setXQuote and setXIndex cache a TradePacket and a
 * QuotePacket and call a refresh method, which derives the change once both packets are present
 * and positive. The cached packets are the only state kept between calls, and either setter may be
 * called first.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.CustomViewFlipper;
import com.evvevik.model.Quote;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

/**
 * The constructor registers the panel as the toggle button's click listener, so onClick receives
 * that button's clicks; onClick still checks the source view before acting.
 */
public class IndexBarPanel implements View.OnClickListener
{
	/**
	 * Holds the three rows, added in the order HSI, HSCEI, HSIF; removeHsifRow may later take out
	 * the third.
	 */
	private CustomViewFlipper 	indexFlipper 		= null;
	
	/**
	 * Views of the first row, the only row whose turnover value and label stay visible.
	 */
	private TextView 			hsiNominal 			= null;
	private TextView 			hsiChange 			= null;
	private TextView 			hsiTurnover 		= null;
	
	/**
	 * Views of the second row, which shows only name, nominal and change.
	 */
	private TextView 			hsceiNominal 		= null;
	private TextView 			hsceiChange 		= null;
	
	private TextView 			hsifNominal 		= null; // Hang Seng Index Future
	private TextView 			hsifChange 			= null;
	private ToggleButton 		toggleButton 		= null;
	
	private Activity 			activity 			= null;
	
	/**
	 * The third row is kept as a whole view, unlike the other two, so that removeHsifRow can pass
	 * it to removeView.
	 */
	private View 				hsifRow 			= null;
	
	/**
	 * Latest packets for each row. The refresh methods read getLow from the TradePacket and
	 * afterRead from the QuotePacket. Both fields stay null until their setter is first called,
	 * and until then no change is derived.
	 */
	private TradePacket			hsiQuote			= null;
	private QuotePacket			hsiIndex			= null;
	
	private TradePacket			hsceiQuote			= null;
	private QuotePacket			hsceiIndex			= null;
	
	private TradePacket			hsifQuote			= null;
	private QuotePacket			hsifIndex			= null;
	
	public IndexBarPanel(Activity activity, RelativeLayout layout)
	{
		LayoutInflater inflater 	= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity 				= activity;
		
		// The layout passed in must contain tbtn_index and vf_index, or the casts and listener
		// setup below fail; the rows themselves come from layout_index_bar_row.
		toggleButton 				= (ToggleButton) layout.findViewById(R.id.tbtn_index);
		
		toggleButton.setOnClickListener(this);
		
		indexFlipper 				= (CustomViewFlipper) layout
						 			.findViewById(R.id.vf_index);
		
		indexFlipper.setAnimateFirstView(false);

		// Inflated with no parent; addView makes the flipper its parent. The local is reused for
		// the second row, so only views stored in fields stay reachable afterwards.
		View viewRow 				= inflater.inflate(
			R.layout.layout_index_bar_row, null);
		
		TextView indexName			= (TextView) viewRow.findViewById(R.id.tv_name);
		
		indexName.setText(R.string.hsi_short);
		
		hsiNominal 					= (TextView) viewRow.findViewById(R.id.tv_nominal);
		hsiChange 					= (TextView) viewRow.findViewById(R.id.tv_chg);
		hsiTurnover 				= (TextView) viewRow.findViewById(R.id.tv_turnover);
		indexFlipper.addView(viewRow);

		viewRow 					= inflater.inflate(R.layout.layout_index_bar_row, null);
		
		TextView hscei_name 		= (TextView) viewRow.findViewById(R.id.tv_name);
		hscei_name.setText(R.string.hscei_short);
		
		hsceiNominal 				= (TextView) viewRow.findViewById(R.id.tv_nominal);
		hsceiChange 				= (TextView) viewRow.findViewById(R.id.tv_chg);
		
		// The second row hides both the turnover value and its label, so the space closes up
		// rather than showing an empty field.
		TextView hscei_textview 	= (TextView) viewRow.findViewById(R.id.tv_turnover);
		hscei_textview.setVisibility(View.GONE);
		
		hscei_textview 				= (TextView) viewRow.findViewById(R.id.tv_label_turnover);
		hscei_textview.setVisibility(View.GONE);
		
		indexFlipper.addView(viewRow);
		
		hsifRow 					= inflater.inflate(R.layout.layout_index_bar_row, null);
		TextView hsif_name 			= (TextView) hsifRow.findViewById(R.id.tv_name);
		hsif_name.setText(R.string.hsif_short);
		hsifNominal 				= (TextView) hsifRow.findViewById(R.id.tv_nominal);
		hsifChange 					= (TextView) hsifRow.findViewById(R.id.tv_chg);
		
		// The third row hides its turnover value and label the same way as the second row.
		TextView hsif_textview = (TextView) hsifRow
		.findViewById(R.id.tv_turnover);
		hsif_textview.setVisibility(View.GONE);
		hsif_textview 				= (TextView) hsifRow
					  				.findViewById(R.id.tv_label_turnover);
		hsif_textview.setVisibility(View.GONE);
		indexFlipper.addView(hsifRow);

		// Rows slide in from the bottom and out at the top. Flipping starts at the end of the
		// constructor without reading the toggle button's checked state; only onClick ties the two
		// together.
		indexFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_bottom));
		indexFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_top));
		indexFlipper.setFlipInterval(3000);
		indexFlipper.startFlipping();
	}
	
	/**
	 * Flashes the view's background when its current text differs from value, but does not set the
	 * text itself. Callers therefore call it before setText, because afterwards the texts would
	 * match and no flash would happen. Views that TextChecks.isEmpty reports as empty are skipped,
	 * so the first value written into a blank field does not flash.
	 */
	private void updateTextIfChanged(TextView view, String value) {
		if (!TextChecks.isEmpty(view)) {
			if (!view.getText().toString().equals(value)) {
				ViewFlasher.flashBackground(view);
			}
		}
	}
	
	/**
	 * Derives the change from the cached packets: the TradePacket's getLow minus the QuotePacket's
	 * afterRead, and that difference as a percentage of afterRead. Requiring afterRead > 0 keeps
	 * the division away from zero. If a packet is missing or a value is not positive, the view is
	 * left untouched. Example: getLow 20100 and afterRead 20000 give change 100 and percent 100 /
	 * 20000 * 100 = 0.5, shown with the rise formatter and the rise color.
	 */
	private void refreshHsiChange() {
		if (hsiQuote != null && hsiQuote.getLow() > 0 && hsiIndex != null && hsiIndex.afterRead() > 0) {
			float change 		= hsiQuote.getLow() - hsiIndex.afterRead();
			float percent		= change / hsiIndex.afterRead() * 100;
			String changeStr;
			int textColor;
			
			// Only a positive change uses price_chg_formatter_rise; negative and zero both use
			// price_chg_formatter. The change and percentage digit counts come from the
			// dp_index_chg and dp_index_pct_chg integer resources.
			if (change > 0) {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter_rise, 
								  NumberFormatter.formatFloatDigits(change, activity.getResources().
								  getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(percent, activity.getResources().
								  getInteger(R.integer.dp_index_pct_chg), true));
				
				// Style 2 picks the _hk color set; any other style value picks the _cn set.
				if(AppSettings.getInstance().getStyle() == 2){
					textColor = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}else{
					textColor = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
				
			} else if (change < 0) {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter, 
								  NumberFormatter.formatFloatDigits(change, activity.getResources().
								  getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(percent, activity.getResources().
								  getInteger(R.integer.dp_index_pct_chg), true));
				
				if(AppSettings.getInstance().getStyle() == 2){
					textColor = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}else{
					textColor = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
				
			} else {
				changeStr 		= activity.getResources()
								  	.getString(R.string.price_chg_formatter, 
								  	NumberFormatter.formatFloatDigits(
								  	change, activity.getResources().
								  	getInteger(R.integer.dp_index_chg), true), 
								  	NumberFormatter.formatFloatDigits(percent, activity.getResources().
								  	getInteger(R.integer.dp_index_pct_chg), true));
				
				// A change of exactly zero is drawn in white, with neither the rise nor the drop
				// color.
				textColor 		= Color.WHITE;
				
			}
			
			// The color is applied first. The flash check must come before setText so that it
			// compares the new string against the old text.
			hsiChange.setTextColor(textColor);
			updateTextIfChanged(hsiChange, changeStr);
			hsiChange.setText(changeStr);
		}
	}
	
	/**
	 * Same derivation, formatting and color rules as refreshHsiChange, applied to the cached HSCEI
	 * packets and the hsceiChange view.
	 */
	private void refreshHsceiChange() {
		if (hsceiQuote != null && hsceiQuote.getLow() > 0 && hsceiIndex != null && hsceiIndex.afterRead() > 0) {
			float change 		= hsceiQuote.getLow() - hsceiIndex.afterRead();
			float percent 		= change / hsceiIndex.afterRead() * 100;
			String changeStr;
			int textColor;

			if (change > 0) {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter_rise, 
								  NumberFormatter.formatFloatDigits(
								  change, 
								  activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(
								  percent, 
								  activity.getResources().getInteger(R.integer.dp_index_pct_chg), true));
				
				if(AppSettings.getInstance().getStyle() == 2){
					textColor = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}else{
					textColor = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}

			} else if (change < 0) {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter, 
								  NumberFormatter.formatFloatDigits(
								  change, 
								  activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(
								  percent, 
								  activity.getResources().getInteger(R.integer.dp_index_pct_chg), true));
				
				if(AppSettings.getInstance().getStyle() == 2){
					textColor = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}else{
					textColor = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter, 
								  NumberFormatter.formatFloatDigits(
								  change, 
								  activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(
								  percent, 
								  activity.getResources().getInteger(R.integer.dp_index_pct_chg), true));
				
				textColor 		= Color.WHITE;
			}
			
			hsceiChange.setTextColor(textColor);
			updateTextIfChanged(hsceiChange, changeStr);
			hsceiChange.setText(changeStr);
		}
	}
	
	/**
	 * Same derivation, formatting and color rules as refreshHsiChange, applied to the cached HSIF
	 * packets and the hsifChange view.
	 */
	private void refreshHsifChange() {
		if (hsifQuote != null && hsifQuote.getLow() > 0 	&& 
			hsifIndex != null && hsifIndex.afterRead() > 0) {
			
			float change 		= hsifQuote.getLow() - hsifIndex.afterRead();
			float percent 		= change / hsifIndex.afterRead() * 100;
			String changeStr;
			int textColor;
			
			if (change > 0) {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter_rise, 
								  NumberFormatter.formatFloatDigits(
								  change, 
								  activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(
								  percent, 
								  activity.getResources().getInteger(R.integer.dp_index_pct_chg), true));
				
				if(AppSettings.getInstance().getStyle() == 2){
					textColor = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}else{
					textColor = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
				
			} else if (change < 0) {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter, 
								  NumberFormatter.formatFloatDigits(
								  change, 
								  activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(
								  percent, 
								  activity.getResources().getInteger(R.integer.dp_index_pct_chg), true));
				
				if(AppSettings.getInstance().getStyle() == 2){
					textColor = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}else{
					textColor = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else {
				changeStr 		= activity.getResources()
								  .getString(
								  R.string.price_chg_formatter, 
								  NumberFormatter.formatFloatDigits(
								  change, 
								  activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								  NumberFormatter.formatFloatDigits(
								  percent, 
								  activity.getResources().getInteger(R.integer.dp_index_pct_chg), true));
				
				textColor = Color.WHITE;
			}
			
			hsifChange.setTextColor(textColor);
			updateTextIfChanged(hsifChange, changeStr);
			hsifChange.setText(changeStr);
		}
	}
	
	public void onResume() {
	}

	/**
	 * Writes values taken straight from a Quote, not from the cached packets, and never flashes. A
	 * NaN field is skipped and its old text stays. The change is not derived here: getChange and
	 * getChangePercent are shown as given. Colors and formatters follow refreshHsiChange: positive
	 * gets the rise formatter and a style-dependent rise color, negative the drop color, zero
	 * white.
	 */
	public void updateHsi(Quote quote) {
		if (!Float.isNaN(quote.getNominal())) {
			hsiNominal.setText(NumberFormatter.formatFloatDigits(quote.getNominal(), 
					   activity.getResources().getInteger(R.integer.dp_index), false));
		}
		
		if (!Float.isNaN(quote.getChange())) {
			int textcolor;

			if (quote.getChange() > 0) {
				hsiChange.setText(activity.getResources()
						.getString(R.string.price_chg_formatter_rise, 
								NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));

				if(AppSettings.getInstance().getStyle() == 2){
					textcolor = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}else{
					textcolor = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			} else if (quote.getChange() < 0) {
				hsiChange.setText(activity.getResources()
						.getString(R.string.price_chg_formatter, 
								NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));

				if(AppSettings.getInstance().getStyle() == 2){
					textcolor = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}else{
					textcolor = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else {
				hsiChange.setText(activity
						.getResources()
						.getString(
								R.string.price_chg_formatter, 
								NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));
				
				textcolor = Color.WHITE;
			}
			hsiChange.setTextColor(textcolor);
		}
		
		// A NaN, zero or negative turnover shows "0". A positive one is formatted with
		// formatDoubleAuto and dp_price digits, a different formatter from the one setHsiQuote
		// uses.
		if (!Double.isNaN(quote.getTurnover()) && quote.getTurnover() > 0) {
			hsiTurnover.setText(NumberFormatter.formatDoubleAuto(quote.getTurnover(), activity.getResources().getInteger(R.integer.dp_price), true));
		} else {
			hsiTurnover.setText("0");
		}
	}

	/**
	 * Stores the index packet and recomputes the change. Nothing is shown until setHsiQuote has
	 * also stored a packet with a positive getLow. Passing null clears the cache, and the refresh
	 * then does nothing.
	 */
	public void setHsiIndex(QuotePacket packet) { 
		this.hsiIndex = packet;
		
		refreshHsiChange();
	}

	/**
	 * Shows getLow as the nominal with dp_index digits when it is positive, flashing the field if
	 * the text changes, then caches the packet and recomputes the change. The packet must not be
	 * null, because getLow is called on it first.
	 */
	public void setHsiQuote(TradePacket packet) { 
		if(packet.getLow() > 0){
			String strNominal 		= NumberFormatter.formatFloatDigits(packet.getLow(), 
									  activity.getResources().getInteger(R.integer.dp_index),
									  false);
			
			updateTextIfChanged(hsiNominal, strNominal);
			hsiNominal.setText(strNominal);
		}
		// Here turnover goes through formatLongCompact. A zero or negative turnover resets the
		// field to "0" without a flash.
		if(packet.getTurnover() > 0){
			String strTurnover 		= NumberFormatter.formatLongCompact(packet.getTurnover(), 
									  activity.getResources().getInteger(R.integer.dp_price), true);
			
			updateTextIfChanged(hsiTurnover, strTurnover);
			hsiTurnover.setText(strTurnover);
		}else{
			hsiTurnover.setText("0");
		}
		
		// Cached even when getLow is not positive; refreshHsiChange then skips the change and
		// keeps the old text.
		this.hsiQuote = packet;
		
		refreshHsiChange();
	}

	public void onPause() {
	}

	/**
	 * Same handling as updateHsi without the turnover step, since this row hides its turnover
	 * field.
	 */
	public void updateHscei(Quote quote) {
		if(!Float.isNaN(quote.getNominal())){
			hsceiNominal.setText(NumberFormatter.formatFloatDigits(
					quote.getNominal(), activity.getResources().getInteger(R.integer.dp_index), false));
		}
	
		if(!Float.isNaN(quote.getChange())){
			int color;
			
			if(quote.getChange()>0){
				hsceiChange.setText(activity.getResources()
									.getString(R.string.price_chg_formatter_rise, 
									NumberFormatter.formatFloatDigits(quote.getChange(), 
									activity.getResources().getInteger(R.integer.dp_index_chg), true), 
									NumberFormatter.formatFloatDigits(quote.getChangePercent(), 
									activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));

				if(AppSettings.getInstance().getStyle() == 2){
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}else{
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			}
			else if(quote.getChange()<0){
				hsceiChange	.setText(activity.getResources()
									.getString(R.string.price_chg_formatter, 
									NumberFormatter.formatFloatDigits(quote.getChange(), 
									activity.getResources().getInteger(R.integer.dp_index_chg), true), 
									NumberFormatter.formatFloatDigits(quote.getChangePercent(), 
									activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));
				if(AppSettings.getInstance().getStyle() == 2){
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}else{
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
				
			}else{
				hsceiChange.setText(activity.getResources()
									.getString(R.string.price_chg_formatter, 
									NumberFormatter.formatFloatDigits(quote.getChange(), 
									activity.getResources().getInteger(R.integer.dp_index_chg), true), 
									NumberFormatter.formatFloatDigits(quote.getChangePercent(), 
									activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));
				
				color = Color.WHITE;
			}
			hsceiChange.setTextColor(color);
		}
	}
	
	/**
	 * Stores the HSCEI index packet and recomputes the change; a null packet clears the cache and
	 * the refresh then does nothing.
	 */
	public void setHsceiIndex(QuotePacket packet) { 
		this.hsceiIndex = packet;
		
		refreshHsceiChange();
	}

	/**
	 * Same as setHsiQuote without the turnover step. The packet must not be null, and it is cached
	 * even when getLow is not positive.
	 */
	public void setHsceiQuote(TradePacket packet) { 
		if(packet.getLow() > 0){
			String strNominal = NumberFormatter.formatFloatDigits(
								packet.getLow(), activity.getResources().getInteger(R.integer.dp_index),
								false);
			
			updateTextIfChanged(hsceiNominal, strNominal);
			hsceiNominal.setText(strNominal);
		}
		
		this.hsceiQuote = packet;
		
		refreshHsceiChange();
	}

	/**
	 * The row is removed only when QuotePermissions grants no futures quote access. Any
	 * exception from the removal is discarded, and the flipper keeps its current rows.
	 */
	public void removeHsifRow() {
		if(!QuotePermissions.hasFuturesQuoteAccess()){
			try {
				// The hsifNominal and hsifChange fields still point into the removed row, so later
				// HSIF updates keep writing to views that are no longer shown.
				indexFlipper.removeView(hsifRow);
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Same handling as updateHscei, for the third row's nominal and change views.
	 */
	public void updateHsif(Quote quote) {
		if(!Float.isNaN(quote.getNominal())){
			hsifNominal.setText(NumberFormatter.formatFloatDigits(
				quote.getNominal(), activity.getResources().getInteger(R.integer.dp_index), false));
		}
	
		if(!Float.isNaN(quote.getChange())){
			int color;
			
			if(quote.getChange()>0){
				hsifChange	.setText(activity.getResources()
						.getString(R.string.price_chg_formatter_rise, 
								NumberFormatter.formatFloatDigits(quote.getChange(), 
								activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								NumberFormatter.formatFloatDigits(quote.getChangePercent(), 
								activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));
				
				if(AppSettings.getInstance().getStyle() == 2){
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}else{
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
				
			}else if(quote.getChange()<0){
				hsifChange	.setText(activity.getResources()
						.getString(R.string.price_chg_formatter, 
								NumberFormatter.formatFloatDigits(quote.getChange(), 
								activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								NumberFormatter.formatFloatDigits(quote.getChangePercent(), 
								activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));
				
				if(AppSettings.getInstance().getStyle() == 2){
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}else{
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
				
			}else{
				hsifChange	.setText(activity.getResources()
						.getString(R.string.price_chg_formatter, 
								NumberFormatter.formatFloatDigits(quote.getChange(), 
								activity.getResources().getInteger(R.integer.dp_index_chg), true), 
								NumberFormatter.formatFloatDigits(quote.getChangePercent(), 
								activity.getResources().getInteger(R.integer.dp_index_pct_chg), true)));
				
				color = Color.WHITE;
			}
			hsifChange.setTextColor(color);
		}
		
	}
	
	/**
	 * Stores the HSIF index packet and recomputes the change once a quote packet with a positive
	 * getLow is also cached.
	 */
	public void setHsifIndex(QuotePacket packet) { 
		this.hsifIndex = packet;
		
		refreshHsifChange();
	}

	/**
	 * Same as setHsceiQuote for the third row: the nominal flashes on change, then the packet is
	 * cached and refreshHsifChange runs.
	 */
	public void setHsifQuote(TradePacket packet) { 
		if(packet.getLow() > 0){
			String strNominal = NumberFormatter.formatFloatDigits(
								packet.getLow(), activity.getResources().getInteger(R.integer.dp_index),
								false);
			
			updateTextIfChanged(hsifNominal, strNominal);
			hsifNominal.setText(strNominal);
		}
		
		this.hsifQuote = packet;
		
		refreshHsifChange();
	}
	
	@Override
	public void onClick(View v) {
    	// Clicks from any other view are ignored. The toggle's checked state after the click
    	// decides the action: checked restarts the rotation, unchecked stops it on the row
    	// currently shown.
    	if(v.equals(toggleButton)){
    		if(toggleButton.isChecked()){
    			indexFlipper.startFlipping();
    		}else{
    			indexFlipper.stopFlipping();
    		}
    	}
	}
}
