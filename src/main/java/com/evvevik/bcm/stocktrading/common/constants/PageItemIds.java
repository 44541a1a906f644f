/*
 * Holds fixed, ordered lists of item ID strings, one list per screen or selector, filled once by
 * the static initializer when the class is first touched. Vector keeps insertion order, so an
 * item's position in its list is its index: in stockQuotePageIds,
 * indexOf("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL") gives 3. Several lists share the same ID
 * strings, and most lists close with an ID ending in "_REORDER". Reordering entries inside the
 * initializer therefore changes every index that callers derive from these lists.
 */
package com.evvevik.bcm.stocktrading.common.constants;

import java.util.Vector;

/**
 * Contains a set of item ids used in each of the corresponding pages.
 */
public class PageItemIds
{

	// The list of pages IDs in quote page
	public static final Vector<String> fundamentalPageIds = new Vector<String>();
	/**
	 * The same ID string can sit in several lists. "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE" is
	 * the only entry here and also the first entry of stockQuotePageIds and
	 * streamingStockQuotePageIds.
	 */
	public static final Vector<String> hkStockQuotePageIds = new Vector<String>();
	public static final Vector<String> stockQuotePageIds = new Vector<String>();
	public static final Vector<String> stockDerivativesQuotePageIds = new Vector<String>();
	public static final Vector<String> nonStockDerivativesQuotePageIds = new Vector<String>();
	public static final Vector<String> streamingStockQuotePageIds = new Vector<String>();
	public static final Vector<String> streamingStockDerivativesPageIds = new Vector<String>();
	public static final Vector<String> streamingNonStockDerivativesPageIds = new Vector<String>();
	public static final Vector<String> tradePageIds = new Vector<String>();
	public static final Vector<String> ipoPageIds = new Vector<String>();
	public static final Vector<String> fundTransferPageIds = new Vector<String>();
	public static final Vector<String> marketInfoPageIds = new Vector<String>();
	public static final Vector<String> rankingSectorIds = new Vector<String>();
	public static final Vector<String> rankingCategoryIds = new Vector<String>();

	/**
	 * All appends happen here, before any static field can be read, because reading one of these
	 * non-constant fields first triggers class initialization.
	 */
	static
	{
		// Snapshot page for hk stock
		hkStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");

		// Snapshot page for stock
		stockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
		// Unlike the single-entry HK list, this list goes on past the shared detail ID and ends
		// with a snapshot reorder ID, giving six entries at indices 0 to 5.
		stockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS");
		stockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR");
		stockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL");
		stockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW");
		stockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER");

		// Snapshot page for stock derivatives
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
		// Seven entries. The derivatives lists carry an UNDERLYING entry at index 1, which the
		// plain stock lists do not have.
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING");
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS");
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR");
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL");
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW");
		stockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER");

		// Snapshot page for non-stock derivatives
		nonStockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
		// Four entries. There are no related-news or related-sector items, so the reorder ID lands
		// at index 3.
		nonStockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL");
		nonStockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW");
		nonStockDerivativesQuotePageIds.add("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER");

		// Repeats the five leading entries of stockQuotePageIds and adds a TRANS_LOG entry at
		// index 5. Because of that, the streaming reorder ID sits at index 6 rather than 5.
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS");
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR");
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL");
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW");
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG");
		streamingStockQuotePageIds.add("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER");

		// Same pattern as the stock pair: the snapshot derivatives items plus TRANS_LOG, giving
		// eight entries with the reorder ID at index 7.
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_TRANS_LOG");
		streamingStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER");

		// Five entries: the four snapshot non-stock items with TRANS_LOG inserted before the
		// streaming reorder ID.
		streamingNonStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
		streamingNonStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL");
		streamingNonStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW");
		streamingNonStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_TRANS_LOG");
		streamingNonStockDerivativesPageIds.add("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER");

		// Eight entries, with the reorder ID last at index 7.
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_MKT_DATA");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_CROP_PROFILE");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_CROP_INFO");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_BAL_SHEET");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_P_L");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_FIN_RATIO");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_DIVIDEND");
		fundamentalPageIds.add("ITEM_ID_FUNDAMENTAL_PAGE_REORDER");

		// Indices
		marketInfoPageIds.add("ITEM_ID_MKT_INFO_PAGE_INDICES");
		// Sector
		marketInfoPageIds.add("ITEM_ID_MKT_INFO_PAGE_SECTOR");
		// Ranking
		marketInfoPageIds.add("ITEM_ID_MKT_INFO_PAGE_RANKING");
		// Market News
		marketInfoPageIds.add("ITEM_ID_MKT_INFO_PAGE_MARKET_NEWS");
		// The reorder entry is appended after the four commented market-info items, making it
		// index 4.
		marketInfoPageIds.add("ITEM_ID_MKT_INFO_PAGE_REORDER");

		// Ranking sector codes
		rankingSectorIds.add("S");
		// This list mixes one-letter codes with a full ITEM_ID reorder string. A caller that reads
		// the letters as codes must treat the last element differently.
		rankingSectorIds.add("H");
		rankingSectorIds.add("R");
		rankingSectorIds.add("G");
		rankingSectorIds.add("W");
		rankingSectorIds.add("C");
		rankingSectorIds.add("ITEM_ID_RANKING_SECTOR_REORDER");

		// Ranking category codes
		rankingCategoryIds.add("PGAIN");
		// Category codes occupy indices 0 to 7. The reorder ID is index 8.
		rankingCategoryIds.add("PLOSS");
		rankingCategoryIds.add("VOLUME");
		rankingCategoryIds.add("TURNOVER");
		rankingCategoryIds.add("52HIGH");
		rankingCategoryIds.add("52LOW");
		rankingCategoryIds.add("GAIN");
		rankingCategoryIds.add("LOSS");
		rankingCategoryIds.add("ITEM_ID_RANKING_CATEGORY_REORDER");

		// Eight entries, ending with the trade reorder ID at index 7.
		tradePageIds.add("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_ORDER_HISTORY");
		tradePageIds.add("ITEM_ID_TRADE_PAGE_REORDER");

		// Three entries and no reorder ID, unlike most lists in this class.
		ipoPageIds.add("ITEM_ID_IPO_APPLICATION");
		ipoPageIds.add("ITEM_ID_IPO_TIMETABLE");
		ipoPageIds.add("ITEM_ID_IPO_APPLICATION_HISTORY");

		// Fund Transfer
		fundTransferPageIds.add("ITEM_ID_FUND_TRANSFER_OVERVIEW");
		// Like the IPO list, this one has no reorder entry, so its size is 3.
		fundTransferPageIds.add("ITEM_ID_FUND_TRANSFER_HISTORY");
		// addElement appends exactly as add does, so "ITEM_ID_FUND_TRANSFER" ends up at index 2.
		fundTransferPageIds.addElement("ITEM_ID_FUND_TRANSFER");
	}
}
