/*
 * Renders portfolio holdings as list rows with the market, code, name, available and ledger
 * quantities, price and market value, plus an optional last-update row at the end. setPortfolios
 * stores the holdings and records their integer codes in subscribedCodes. updateQuote,
 * updateStockNames, updateStockDetails and updateDepths keep only data for those codes. Each
 * update calls notifyDataSetChanged so that getView and bindPortfolioRow redraw from the cached
 * maps. A stored earlier quote lets resetFlash flash a row once when its getLow() value changes.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.history;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.AmountCalculator;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.model.Quote;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class StockPortfolioAdapter extends BaseAdapter{
	/**
	 * Type 1 rows set only layout and lastUpdateLabel, and only type 2 rows set marginRatio. The
	 * other fields are set through bindViews for types 0 and 2.
	 */
	private static class PortfolioViewHolder {
		LinearLayout layout;

		TextView market;
		TextView code;
		TextView name;
		TextView availableQty;
		TextView ledgerQty;
		TextView price;
		TextView marketValue;
		
		TextView lastUpdateLabel;
		
		TextView marginRatio;
	}

	private Activity activity = null;
	private Vector<OrderPreCheck> portfolios = null;
	private SparseArray<Quote> stockDetails = null;

	/**
	 * quotes holds the latest TradePacket per code. previousQuotes holds the one it replaced,
	 * until resetFlash uses it up.
	 */
	private SparseArray<TradePacket> quotes = null;
	private SparseArray<TradePacket> previousQuotes = null;
	private SparseArray<BaseRecord> depths = null;
	private SparseArray<String> stockNames = null;
	/**
	 * Holds the codes added by setPortfolios. Every update method drops data for codes that are
	 * not in this set.
	 */
	private HashSet<Integer> subscribedCodes = null;
	private String lastUpdate = null;

	/**
	 * Reused for each row's market value text, so its contents are only valid during a single
	 * bind.
	 */
	private StringBuffer valueBuffer = null;
	
	private boolean showLastUpdateRow = false;
	
	public StockPortfolioAdapter(Activity activity) {
		this.activity = activity;
		quotes = new SparseArray<>();
		stockDetails = new SparseArray<>();
		previousQuotes = new SparseArray<>();
		depths = new SparseArray<>();
		stockNames = new SparseArray<>();
		subscribedCodes = new HashSet<>();
		valueBuffer = new StringBuffer();
		portfolios = new Vector<>();
	}
	
	private void bindViews(final View row, PortfolioViewHolder viewHolder) {
		viewHolder.layout = (LinearLayout) row.findViewById(R.id.layout_stock_portfolio_row);
		viewHolder.availableQty = (TextView) row.findViewById(R.id.tv_available_qty);
		viewHolder.market = (TextView) row.findViewById(R.id.tv_market);
		viewHolder.code = (TextView) row.findViewById(R.id.tv_code);
		viewHolder.name = (TextView) row.findViewById(R.id.tv_name);
		viewHolder.ledgerQty = (TextView) row.findViewById(R.id.tv_ledger_qty);
		viewHolder.price = (TextView) row.findViewById(R.id.tv_price);
		viewHolder.marketValue = (TextView) row.findViewById(R.id.tv_market_value);
	}

	/**
	 * Flashes the row only when a previous quote exists and its getLow() differs from the current
	 * one. Removing the previous quote makes the row flash once per change and not again on every
	 * later rebind.
	 */
	private void resetFlash(LinearLayout layout, int position, int code) {
		if (previousQuotes.get(code) != null && previousQuotes.get(code).getLow() != quotes.get(code).getLow()) {
			previousQuotes.remove(code);

			ViewFlasher.flashBackground(layout);
		}
	}
	

	@Override
	public int getCount() {
		// The last-update row is counted as an extra position after all the holdings.
		int count = portfolios.size();
		if (showLastUpdateRow) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return portfolios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is only the final row when showLastUpdateRow is set, and the other rows then stay
		// type 0. Type 2 with the margin ratio column is only used when that row is hidden and
		// SessionConfig reports a connection.
		int type = 0;
		if (showLastUpdateRow) {
			if (position == getCount() - 1) {
				type = 1;
			}
		} else if (SessionConfig.getInstance().isConnected()) {
			type = 2;
		}
		return type;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PortfolioViewHolder viewHolder;
		if (view == null) {
			viewHolder = new PortfolioViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				view = activity.getLayoutInflater().inflate(R.layout.layout_stock_portfolio_row, parent, false);
				bindViews(view, viewHolder);
				break;
			case 1:
				view = activity.getLayoutInflater().inflate(R.layout.layout_stock_portfolio_last_update_row, parent, false);

				viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout_stock_portfolio_row);
				viewHolder.lastUpdateLabel = (TextView) view.findViewById(R.id.tv_last_update);
				break;
			case 2:
				view = activity.getLayoutInflater().inflate(R.layout.layout_stock_portfolio_with_margin_ratio_row, parent, false);
				bindViews(view, viewHolder);
				
				viewHolder.marginRatio = (TextView) view.findViewById(R.id.tv_margin_ratio);
				break;
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (PortfolioViewHolder) view.getTag();
		}
		
		// Rows alternate backgrounds by position, and the last-update row then overrides its own
		// background to the even one.
		if (position % 2 != 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.bg_row_flash_odd_blue);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.bg_row_flash_even_blue);
		}
		
		switch (getItemViewType(position)) {
		case 0:
		case 2:
			// The margin ratio view is blanked on each bind so a recycled row shows no stale
			// value.
			if (getItemViewType(position) == 2) {
				viewHolder.marginRatio.setText("");
			}
			bindPortfolioRow(viewHolder, position);
			break;
		case 1:
			viewHolder.layout.setBackgroundResource(R.drawable.bg_row_flash_even_blue);

			if (lastUpdate != null) {
				viewHolder.lastUpdateLabel.setText(
						activity.getString(R.string.a_share_last_update_label)
						+ " "
						+ this.lastUpdate);
			} else {
				viewHolder.lastUpdateLabel.setText("");
			}
			break;
		}

		return view;
	}

	private void bindPortfolioRow(PortfolioViewHolder viewHolder, int position) {
		OrderPreCheck portfolio = portfolios.get(position);
		
		if (StockCodeChecker.isSixDigit(portfolio.getStockCode())) {
			viewHolder.market.setText(activity.getString(R.string.shanghai_a_short));
		} else {
			viewHolder.market.setText(activity.getString(R.string.hong_kong_short));
		}

		// The code string is parsed to an int that keys every SparseArray, for example "600519"
		// becomes 600519 and "00005" becomes 5.
		int intCode = Integer.valueOf(portfolio.getStockCode());
		viewHolder.code.setText(activity.getString(R.string.stock_code_formatter, intCode));

		// The available quantity comes from AmountCalculator.netAmount and the ledger quantity
		// from grossAmount. Market value below uses the ledger quantity.
		BigDecimal availableQty = AmountCalculator.netAmount(portfolio);
		viewHolder.availableQty.setText(NumberFormatter.formatDecimal(availableQty, 0, true));

		BigDecimal ledgerQty = AmountCalculator.grossAmount(portfolio);
		viewHolder.ledgerQty.setText(NumberFormatter.formatDecimal(ledgerQty, 0, true));

		valueBuffer.setLength(0);
		valueBuffer.append(portfolio.getCurrency());
		valueBuffer.append(" ");

		TradePacket quote = quotes.get(intCode);

		// Six-digit codes take their price and name from stockDetails. Price and value show N/A
		// unless the Quote is present and isAvailable.
		if (StockCodeChecker.isSixDigit(portfolio.getStockCode())) {
			Quote a50stock = this.stockDetails.get(intCode);
			viewHolder.price.setText(R.string.na);
			viewHolder.marketValue.setText(R.string.na);
			if (a50stock != null && a50stock.isAvailable()) {
				viewHolder.name.setText(a50stock.getName());
				BigDecimal rmbPrice = new BigDecimal(a50stock.getPrice());
				String rmbPriceFormatted = NumberFormatter.formatDecimal(
						rmbPrice,
						this.activity.getResources().getInteger(R.integer.dp_china_connect_price),
						true);
				viewHolder.price.setText(rmbPriceFormatted);
				
				viewHolder.name.setText(a50stock.getName());
				BigDecimal bigRmbPrice = rmbPrice;
				// The price is rounded to 3 places before multiplying and the product to 2 places.
				// For example, 12.3456 becomes 12.346, times 1000 gives 12346.00, and the currency
				// plus a space is put in front.
				bigRmbPrice = bigRmbPrice.setScale(3, RoundingMode.HALF_UP);
				BigDecimal totalMarketValue = bigRmbPrice.multiply(ledgerQty);
				totalMarketValue = totalMarketValue.setScale(2, RoundingMode.HALF_UP);
				valueBuffer.append(NumberFormatter.formatDecimal(totalMarketValue,
						this.activity.getResources().getInteger(R.integer.dp_market_value), true));
				viewHolder.marketValue.setText(valueBuffer.toString());
			} else {
				viewHolder.name.setText("");
			}
		} else if (quote != null && quote.getLow() > 0) {
			viewHolder.name.setText(stockNames.get(intCode));

			// Other codes are priced from the quote's getLow() only when it is above zero. The
			// market value is rounded the same way as the six-digit path, and then resetFlash may
			// flash the row.
			BigDecimal price = new BigDecimal(quote.getLow());
			String priceFormatted = NumberFormatter.formatDecimal(price, this.activity.getResources().getInteger(R.integer.dp_price), true);
			
			// Calculate total market value
			BigDecimal bigHKEPrice = price;
			bigHKEPrice = bigHKEPrice.setScale(3, RoundingMode.HALF_UP);
			BigDecimal totalHKEMarketValue = bigHKEPrice.multiply(ledgerQty);
			totalHKEMarketValue = totalHKEMarketValue.setScale(2, RoundingMode.HALF_UP);
			valueBuffer.append(NumberFormatter.formatDecimal(totalHKEMarketValue, this.activity.getResources().getInteger(R.integer.dp_market_value), true));
			viewHolder.marketValue.setText(valueBuffer.toString());
			
			viewHolder.price.setText(priceFormatted);
			resetFlash(viewHolder.layout, position, intCode);
		} else {
			// With no usable quote, the price and market value show zero formatted to the resource
			// decimal places, and the name still comes from stockNames.
			viewHolder.price.setText(NumberFormatter.formatFloatDigits(0, this.activity.getResources().getInteger(R.integer.dp_price), true));
			viewHolder.name.setText(stockNames.get(intCode));
			valueBuffer.append(NumberFormatter.formatFloatDigits(0, this.activity.getResources().getInteger(R.integer.dp_market_value), true));
			viewHolder.marketValue.setText(valueBuffer.toString());
		}
	}

	/**
	 * Clearing subscribedCodes means later updates are dropped until setPortfolios registers codes
	 * again.
	 */
	public void clear() {
		portfolios.clear();
		quotes.clear();
		stockDetails.clear();
		this.subscribedCodes.clear();
		this.lastUpdate = null;
		notifyDataSetChanged();
	}

	/**
	 * Only names for subscribed codes are stored, so names arriving before setPortfolios are lost.
	 */
	public synchronized void updateStockNames(AckMessage ackMessage) {
		for (Integer stockCode : ackMessage.getNames().keySet()) {
			if (subscribedCodes.contains(stockCode)) {
				stockNames.put(stockCode, ackMessage.getNames().get(stockCode));
			}
		}
		this.notifyDataSetChanged();
	}
	
	public synchronized void updateDepths(SecurityDataPacket securityDataPacket) {
		for (Integer stockCode : securityDataPacket.beforeRead().keySet()) {
			if (subscribedCodes.contains(stockCode)) {
				depths.put(stockCode, securityDataPacket.beforeRead().get(stockCode));
			}
		}
	}

	/**
	 * The code key comes from beforeRead(). The earlier quote is kept only if one exists, which
	 * gives resetFlash something to compare. Every call refreshes the list, even for a code that
	 * is not subscribed.
	 */
	public synchronized void updateQuote(TradePacket quote) {
		if (subscribedCodes.contains(quote.beforeRead())) {
			if (quotes.get(quote.beforeRead()) != null) {
				previousQuotes.put(quote.beforeRead(), quotes.get(quote.beforeRead()));
			}
			quotes.put(quote.beforeRead(), quote);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Items whose code fails to parse are skipped. lastUpdate is stored even if the list is empty.
	 */
	public synchronized void updateStockDetails(ArrayList<Quote> stockDetails, String lastUpdate) {
		for (Quote stockDetail : stockDetails) {
			try {
				if (this.subscribedCodes.contains(Integer.valueOf(stockDetail.getStockCode()))) {
					this.stockDetails.put(Integer.valueOf(stockDetail.getCode()), stockDetail);
				}
			} catch (Exception e) {
			}
		}
		this.lastUpdate = lastUpdate;
		this.notifyDataSetChanged();
	}

	/**
	 * Codes are added to subscribedCodes without removing old ones, so the set grows across calls
	 * until clear().
	 */
	public void setPortfolios(Vector<OrderPreCheck> portfolios, boolean showLastUpdateRow) {
		this.portfolios.clear();
		this.portfolios.addAll(portfolios);
		for (OrderPreCheck portfolio : portfolios) {
			this.subscribedCodes.add(Integer.valueOf(portfolio.getStockCode()));
		}
		this.showLastUpdateRow = showLastUpdateRow;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		// The last-update row cannot be selected or clicked.
		if (showLastUpdateRow && position == getCount() - 1) {
			return false;
		} else {
			return true;
		}
	}
}
