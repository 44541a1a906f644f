/*
 * Lists portfolio holdings. Each row shows the market, code, and available and ledger quantities,
 * and adds the last price, name and market value once a quote is known. setPortfolio fills the
 * rows and records their stock codes, and setQuotes keeps only quotes for those codes, so quotes
 * sent before the matching setPortfolio call are dropped. An optional trailing row shows the last
 * quote update time. When that row is off and the session is connected, holdings use a layout with
 * a margin-ratio column.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.AmountCalculator;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.model.Quote;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class StockPortfolioAdapter extends BaseAdapter {

	private Activity activity = null;
	private Vector<OrderPreCheck> portfolio = null;

	private SparseArray<Quote> quotes = null;
	/**
	 * Raw stock-code strings of the current holdings; setQuotes checks against them to drop quotes
	 * for stocks that are not held.
	 */
	private HashSet<String> accountCodes = null;
	/**
	 * Shared builder for each row's market-value text; bindRow empties it before every use.
	 */
	private StringBuffer rowBuilder = null;
	/**
	 * When true, getCount adds one trailing row for the last update time after the holdings.
	 */
	private boolean showLastUpdate = false;
	private String lastUpdate = null;

	public StockPortfolioAdapter(Activity activity) {
		this.activity = activity;
		this.quotes = new SparseArray<Quote>();
		this.accountCodes = new HashSet<String>();
		this.rowBuilder = new StringBuffer();
		this.portfolio = new Vector<OrderPreCheck>();
	}

	private void bindViews(View view, StockPortfolioViewHolder row) {
		row.layout = (LinearLayout) view
				.findViewById(R.id.layout_stock_portfolio_row);
		row.availableQty = (TextView) view.findViewById(R.id.tv_available_qty);
		row.market = (TextView) view.findViewById(R.id.tv_market);
		row.code = (TextView) view.findViewById(R.id.tv_code);
		row.name = (TextView) view.findViewById(R.id.tv_name);
		row.ledgerQty = (TextView) view.findViewById(R.id.tv_ledger_qty);
		row.price = (TextView) view.findViewById(R.id.tv_price);
		row.marketValue = (TextView) view.findViewById(R.id.tv_market_value);
	}

	/**
	 * Fills the shared columns for the holding at position. The quote key is the stock code parsed
	 * as an integer, the same form of key that setQuotes stores.
	 */
	private void bindRow(StockPortfolioViewHolder row, int position) {

		OrderPreCheck fdi = this.portfolio.get(position);

		// The stock code is 6 digit, this stock is from shanghai market
		// Otherwise, the stock is from Hong Kong market
		if (StockCodeChecker.isSixDigit(fdi.getStockCode())) {
			row.market
					.setText(this.activity
							.getString(R.string.shanghai_a_short));
		} else {
			row.market.setText(this.activity
					.getString(R.string.hong_kong_short));
		}

		int posCode = Integer.valueOf(fdi.getStockCode()).intValue();

		row.code.setText(this.activity.getString(R.string.stock_code_formatter,
				posCode));

		// Available quantity is AmountCalculator's net amount and ledger quantity is its gross
		// amount. The ledger quantity also drives the market value below.
		BigDecimal availableQty = AmountCalculator.netAmount(fdi);
		row.availableQty.setText(NumberFormatter.formatDecimal(availableQty, 0,
				true));

		BigDecimal ledgerQty = AmountCalculator.grossAmount(fdi);
		row.ledgerQty.setText(NumberFormatter.formatDecimal(ledgerQty, 0, true));

		this.rowBuilder.setLength(0);
		this.rowBuilder.append(fdi.getCurrency()).append(" ");

		Quote quote = this.quotes.get(posCode);
		if (quote != null && quote.isPriceAvailable()) {
			BigDecimal lastPrice = new BigDecimal(quote.getLastPrice());

			// Six-digit codes use dp_china_connect_price decimal places; all other codes use
			// dp_price.
			row.price.setText(NumberFormatter.formatDecimal(
					lastPrice, this.activity.getResources()
							.getInteger(
									StockCodeChecker.isSixDigit(fdi.getStockCode()) ? R.integer.dp_china_connect_price
											: R.integer.dp_price), true));

			row.name.setText(quote.getName());

			// Example: a last price of 12.3456 rounds to 12.346. Times a ledger quantity of 1000
			// that gives 12346.000, which rounds to 12346.00 and is shown after the currency and a
			// space.
			BigDecimal marketValue = lastPrice
					.setScale(3, RoundingMode.HALF_UP).multiply(ledgerQty);

			this.rowBuilder.append(NumberFormatter.formatDecimal(marketValue
					.setScale(2, RoundingMode.HALF_UP), this.activity
					.getResources().getInteger(R.integer.dp_market_value), true));
			row.marketValue.setText(this.rowBuilder.toString());

		} else {
			// Cleared rather than left unchanged, so a recycled row does not show another stock's
			// price or value.
			row.price.setText("");
			row.name.setText("");
			row.marketValue.setText("");
		}
	}

	public void clear() {
		this.portfolio.clear();
		this.quotes.clear();
		this.accountCodes.clear();
		// showLastUpdate is not reset, so an enabled trailing row stays and shows blank text until
		// setQuotes supplies a time.
		this.lastUpdate = null;
		this.notifyDataSetChanged();
	}

	public void setQuotes(ArrayList<Quote> quoteList, String lastUpdate) {
		for (Quote q : quoteList) {
			try {
				// A quote is kept only if its code string is one of the held codes. A quote whose
				// code fails to convert is skipped, and lastUpdate is stored even when no quote
				// matched.
				String code = q.getCodeString();
				if (this.accountCodes.contains(code)) {
					this.quotes.put(Integer.valueOf(q.getCode()), q);
				}
			} catch (Exception e) {
			}
		}
		this.lastUpdate = lastUpdate;
		this.notifyDataSetChanged();
	}

	public void setPortfolio(Vector<OrderPreCheck> portfolio,
			boolean showLastUpdate) {
		this.portfolio.clear();
		this.portfolio.addAll(portfolio);

		this.accountCodes.clear();
		for (OrderPreCheck fdi : portfolio) {
			this.accountCodes.add(fdi.getStockCode());
		}
		this.showLastUpdate = showLastUpdate;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.portfolio.size() + (this.showLastUpdate ? 1 : 0);
	}

	@Override
	public Object getItem(int location) {
		return this.portfolio.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int location) {
		// With the trailing row on, only the last position is type 1 and every holding is type 0.
		// With it off, every row is type 2 while the session is connected, and type 0 otherwise.
		int itemViewType = 0;

		if (this.showLastUpdate) {
			if (location == (this.getCount() - 1)) {
				itemViewType = 1; // Last row.
			}
		} else {
			if (SessionConfig.getInstance().isConnected()) {
				itemViewType = 2;
			}
		}

		return itemViewType;
	}

	@Override
	public boolean isEnabled(int location) {
		// The trailing update row cannot be selected; every holding row can.
		return !this.showLastUpdate || !(location == (this.getCount() - 1));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockPortfolioViewHolder row;

		if (convertView == null) {
			row = new StockPortfolioViewHolder();

			switch (getItemViewType(position)) {
			case 0:
				convertView = this.activity.getLayoutInflater().inflate(
						R.layout.layout_stock_portfolio_row, parent, false);
				bindViews(convertView, row);
				break;

			case 1:
				convertView = this.activity.getLayoutInflater().inflate(
						R.layout.layout_stock_portfolio_last_update_row,
						parent, false);
				row.layout = (LinearLayout) convertView
						.findViewById(R.id.layout_stock_portfolio_row);
				row.lastUpdateText = (TextView) convertView
						.findViewById(R.id.tv_last_update);
				break;

			case 2:
				convertView = this.activity.getLayoutInflater().inflate(
						R.layout.layout_stock_portfolio_with_margin_ratio_row,
						parent, false);
				bindViews(convertView, row);
				row.marginRatio = (TextView) convertView
						.findViewById(R.id.tv_margin_ratio);
				break;
			}

			convertView.setTag(row);
		} else {
			row = (StockPortfolioViewHolder) convertView.getTag();
		}

		if (position % 2 != 0) {
			row.layout.setBackgroundColor(this.activity.getResources().getColor(
					R.color.bg_row_odd));
		} else {
			row.layout.setBackgroundColor(this.activity.getResources().getColor(
					R.color.bg_row_even));
		}

		switch (getItemViewType(position)) {
		// Type 2 clears the margin-ratio text and then falls into case 0 to fill the shared
		// columns.
		case 2:
			row.marginRatio.setText("");
			// Falls through to fill the common columns.

		case 0:
			bindRow(row, position);
			break;

		case 1:
			// The update row always uses the even colour, overriding the alternating colour set
			// above.
			row.layout.setBackgroundColor(this.activity.getResources().getColor(
					R.color.bg_row_even));

			if (this.lastUpdate != null) {
				row.lastUpdateText.setText(this.activity
						.getString(R.string.a_share_last_update_label) + " "
						+ this.lastUpdate);
			} else {
				row.lastUpdateText.setText("");
			}
			break;
		}
		return convertView;
	}

	/**
	 * lastUpdateText is set only on type 1 rows and marginRatio only on type 2 rows. A type 1 row
	 * leaves every field except layout and lastUpdateText unset.
	 */
	private static class StockPortfolioViewHolder {
		LinearLayout layout;
		TextView market;
		TextView code;
		TextView name;
		TextView availableQty;
		TextView ledgerQty;
		TextView price;
		TextView marketValue;

		TextView lastUpdateText;
		TextView marginRatio;
	}
}
