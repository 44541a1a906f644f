/*
 * Builds a quote panel with bid and ask prices, a chart image, a suspended marker and a two-page
 * table. PriceDetailBinder fills the STOCK page and QuoteDetailsView fills the DERIVATIVES page.
 * The constructor inflates one of two layouts according to screen height and wires both tabs.
 * Callers then feed the panel through setQuote, showStockQuote or showDerivativesQuote, setIds and
 * setChartImage. The bid and ask ids and the last quote given to setQuote are kept and read again
 * when the bid or ask box is tapped. The tap packs them into an OrderRecord, opens the trade
 * screen and finishes this activity.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.model.Quote;

public class QuoteRightPanel implements View.OnClickListener {

	private Activity activity = null;
	private View view = null;
	private TabHost tabHost = null;
	private QuoteDetailsView detailsView = null;
	private PriceDetailBinder priceBinder = null;
	private ImageView chartImage = null;
	private ImageView suspendIcon = null;
	private TextView bidText = null;
	private TextView askText = null;
	private RelativeLayout bidLayout = null;
	private RelativeLayout askLayout = null;
	/**
	 * The drawable currently on the chart background. setChartImage replaces it and clearChart
	 * sets it to null.
	 */
	private BitmapDrawable chartDrawable = null; 
	private int decimalPlaces = 0;
	/**
	 * Set only by setQuote. While it is null, taps on bid or ask do nothing.
	 */
	private Quote quote = null;
	
	/**
	 * -1 means no id is set. setIds assigns both ids, and clearChart and reset put both back to
	 * -1. On a bid or ask tap they are copied into the record's createTime and updateTime.
	 */
	private long bidId = -1;
	private long askId = -1;
	
	public QuoteRightPanel(Activity activity) {
		
		this.activity = activity;

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Screens at most 853 pixels tall get the _800 layout and taller ones get the default
		// layout. For example, a height of 800 gives the _800 layout and 1280 gives the default.
		// Both layouts must contain every id looked up below.
		if (metrics.heightPixels <=853 ) {
			this.view = activity.getLayoutInflater().inflate(R.layout.layout_snapshot_quote_right_800, null);
		}
		else {
			this.view = activity.getLayoutInflater().inflate(R.layout.layout_snapshot_quote_right, null);
		}
		
		bidText = (TextView)view.findViewById(R.id.tv_bid);
		askText = (TextView)view.findViewById(R.id.tv_ask);
		bidLayout = (RelativeLayout)view.findViewById(R.id.layout_bid);
		bidLayout.setOnClickListener(this);
		askLayout = (RelativeLayout)view.findViewById(R.id.layout_ask);
		askLayout.setOnClickListener(this);

		chartImage = (ImageView)this.view.findViewById(R.id.iv_chart);
		tabHost = (TabHost)this.view.findViewById(R.id.th_quote_table);
		suspendIcon = (ImageView)this.view.findViewById(R.id.iv_suspend);
		// Stays hidden until a show...Quote call receives a suspended quote.
		suspendIcon.setVisibility(View.INVISIBLE);
		
		// setup must run before addTab. The tags "STOCK" and "DERIVATIVES" are the same strings
		// that setCurrentTabByTag uses further down, so a rename has to change both places.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("STOCK").setContent(R.id.layout_stock_quote_table).setIndicator("STOCK"));
		tabHost.addTab(tabHost.newTabSpec("DERIVATIVES").setContent(R.id.layout_derivatives_quote_table).setIndicator("DERIVATIVES"));
		
		// Both binders look up their pages inside the tab host, so they are created only after the
		// tabs are added.
		priceBinder = new PriceDetailBinder(activity, (LinearLayout)tabHost.findViewById(R.id.layout_stock_quote_table));
		detailsView = new QuoteDetailsView(activity, (LinearLayout)tabHost.findViewById(R.id.layout_derivatives_quote_table));

		// Used to format the bid and ask text and the market text of the order record built in
		// onClick.
		decimalPlaces = activity.getResources().getInteger(R.integer.dp_price);
	}
	
	public ImageView getChartImage() {
		return this.chartImage;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.detailsView.setQuotesVisibility(decimalPlaces);
		this.priceBinder.setPanelVisibility(decimalPlaces);
	}

	/**
	 * Keeps both ids for later taps and passes them to both binders. reset and clearChart set them
	 * back to -1.
	 */
	public void setIds(long bidId, long askId) {
		this.bidId = bidId;
		this.askId = askId;
		this.detailsView.setQuoteCounts(bidId, askId);
		this.priceBinder.setQuoteCounts(bidId, askId);
	}	
	
	public void setChartImage(Bitmap image) {
		// setBackground exists from API 16 (JELLY_BEAN) onward; older devices use
		// setBackgroundDrawable. In both branches the old background is cleared first, then a
		// BitmapDrawable built with the activity's resources is set.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			this.chartImage.setBackground(null);
			this.chartDrawable = new BitmapDrawable(this.activity.getResources(), image);
			this.chartImage.setBackground(chartDrawable);
		}else{
			this.chartImage.setBackgroundDrawable(null);
			this.chartDrawable = new BitmapDrawable(this.activity.getResources(), image);
			this.chartImage.setBackgroundDrawable(chartDrawable);
		}
		
	}
	
	/**
	 * Updates only the bid and ask text. The tab tables are filled by showStockQuote and
	 * showDerivativesQuote. The quote is kept so that onClick can copy its fields.
	 */
	public void setQuote(Quote quote) {
		
		this.bidText.setText(NumberFormatter.formatFloatDigits(quote.getBid(), this.decimalPlaces, true));
		this.askText.setText(NumberFormatter.formatFloatDigits(quote.getAsk(), this.decimalPlaces, true));
		this.quote = quote;
	}
	
	public View getRootView() { return this.view; }
	
	/**
	 * Binds the quote, then switches to its tab. The icon follows the quote's flag each time, so a
	 * quote that is not suspended hides an icon left visible by an earlier quote.
	 */
	public void showDerivativesQuote(Quote quote) {
		
		this.detailsView.bindQuote(quote);
		this.tabHost.setCurrentTabByTag("DERIVATIVES");	
		
		if (quote.isSuspended()){
			suspendIcon.setVisibility(View.VISIBLE);
		}else{
			suspendIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Besides the chart, this resets both ids to -1. The binders' quote counts are left alone,
	 * unlike in reset.
	 */
	public void clearChart() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			this.chartImage.setBackground(null);
		}else{
			this.chartImage.setBackgroundDrawable(null);
		}
		this.chartDrawable = null;
		bidId = -1;
		askId = -1;		
	}
	
	public void showStockQuote(Quote quote) {
		this.priceBinder.bind(quote);
		this.tabHost.setCurrentTabByTag("STOCK");
		if (quote.isSuspended()){
			suspendIcon.setVisibility(View.VISIBLE);
		}else{
			suspendIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Clears the ids and both binders' counts, but leaves the chart untouched, unlike clearChart.
	 */
	public void reset() {
		
		bidId = -1;
		askId = -1;
		this.detailsView.clearQuoteCounts();
		this.priceBinder.clearQuoteCounts();
	}	

	public long getBidId() {
		return bidId;
	}

	public long getAskId() {
		return askId;
	}

	@Override
	public void onClick(View target) {
		if(target.equals(bidLayout)){
			if (SessionManager.getInstance().isUpdatePending() && quote != null){
				OrderRecord copyRecord = new OrderRecord();
				copyRecord.setStopLoss(true);
				copyRecord.setOrderNo(quote.getCode());
				// The market text is the bid if it is above zero, otherwise the nominal if that is
				// above zero, otherwise it stays unset. For example, bid 0 and nominal 12.5 give
				// 12.5 formatted to decimalPlaces digits.
				if ( quote.getBid() > 0 ) copyRecord.setMarket(NumberFormatter.formatFloatDigits(quote.getBid(), decimalPlaces, true));
				else if ( quote.getNominal() > 0 ) copyRecord.setMarket(NumberFormatter.formatFloatDigits(quote.getNominal(), decimalPlaces, true));
				// The direction "Buy" goes through setStockCode, and the ask branch writes "Sell"
				// there instead. Every other field is filled the same way in both branches.
				copyRecord.setStockCode("Buy");
				copyRecord.setStatus( quote.getCurrency());
				copyRecord.setPriceType(Long.toString(quote.getLotSize()));
				copyRecord.setPrice(quote.getBid());
				copyRecord.setStopPrice(quote.getAsk());
				copyRecord.setOrderDate( quote.getSpreadTableCode());
				copyRecord.setOrderTime( quote.getName());
				copyRecord.setLowestSellPrice(quote.getNominal());
				copyRecord.setAvgPrice(quote.getChange());
				copyRecord.setExecutedPrice(quote.getChangePercent());
				copyRecord.setValidity( quote.getLastUpdateTime());
				copyRecord.setCreateTime(bidId);
				copyRecord.setUpdateTime(askId);
				
				ConnectionStatus.getInstance().setStatus((byte) 0);
				Intent intent = new Intent();
				intent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ",copyRecord);
				intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID","ITEM_ID_TRADE_PAGE_STOCK_TRADING");;  
				intent.setClass(activity.getApplicationContext(), SnapshotTradeActivity.class);
				// startActivity is followed by finish, so the trade screen replaces this one
				// rather than stacking above it.
				activity.startActivity(intent);
				activity.finish();
			}
		}
		else if(target.equals(askLayout)){
			if (SessionManager.getInstance().isUpdatePending() && quote != null){
				OrderRecord copyRecord = new OrderRecord();
				copyRecord.setStopLoss(true);
				copyRecord.setOrderNo(quote.getCode());
				// Mirrors the bid branch, except that the market text prefers the ask, then the
				// nominal.
				if ( quote.getAsk() > 0 ) copyRecord.setMarket(NumberFormatter.formatFloatDigits(quote.getAsk(), decimalPlaces, true));
				else if ( quote.getNominal() > 0 ) copyRecord.setMarket(NumberFormatter.formatFloatDigits(quote.getNominal(), decimalPlaces, true));
				copyRecord.setStockCode("Sell");
				copyRecord.setStatus( quote.getCurrency());
				copyRecord.setPriceType(Long.toString(quote.getLotSize()));
				copyRecord.setPrice(quote.getBid());
				copyRecord.setStopPrice(quote.getAsk());
				copyRecord.setOrderDate( quote.getSpreadTableCode());
				copyRecord.setOrderTime( quote.getName());
				copyRecord.setLowestSellPrice(quote.getNominal());
				copyRecord.setAvgPrice(quote.getChange());
				copyRecord.setExecutedPrice(quote.getChangePercent());
				copyRecord.setValidity( quote.getLastUpdateTime());
				copyRecord.setCreateTime(bidId);
				copyRecord.setUpdateTime(askId);
				
				ConnectionStatus.getInstance().setStatus((byte) 0);
				Intent intent = new Intent();
				intent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ",copyRecord);
				intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID","ITEM_ID_TRADE_PAGE_STOCK_TRADING");;  
				intent.setClass(activity.getApplicationContext(), SnapshotTradeActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}
}
