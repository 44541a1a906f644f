package com.evvevik.bcm.stocktrading.common.activity;

import android.os.Handler;
import android.view.View;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistInputTextDialog;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistThreeInputDialog;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistTwoInputDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.MessageListener;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.listeners3.NewsListener;
import com.evvevik.listeners3.QuoteListener;
import com.evvevik.xml.BasketResponseParser;
import com.evvevik.xml.GroupListHandler;

/**
 * Will be extended by the Activity which support watchlist. When a stock is
 * added to the watchlist and there is no default portfolio, the following
 * processes are invoked.
 * 
 * 1. Prompt a dialog asking whether to create a new portfolio or pick from existing
 *    portfolios.
 * 2. If the new portfolio option is chosen, prompt an input dialog to get the portfolio
 *    name.
 * 3. If the existing portfolio option is chosen, prompt the spinner dialog for user to
 *    choose the wanted portfolio.
 * 4. The chosen stock code will be used for newly created/updated portfolio.
 * 5. Notify the user if the add to portfolio process is successful.
 */
public abstract class WatchlistActivity extends BaseActivity implements MessageListener, OnKeyboardListener, QuoteListener, NewsListener
{

	/**
	 * Created in the constructor, so it is bound to the thread that builds the activity; the
	 * success notice is posted here rather than shown from the news callback's thread.
	 */
	private Handler uiHandler = null;
	private String  pendingStockCode = null;
	/**
	 * Set when a create-or-pick dialog opens. Cleared by the next news or account event, by
	 * onMessage, and on pause and resume.
	 */
	private boolean awaitingPortfolioSelection = false;
	/**
	 * Set once an add has been issued. The next news event that finds no selection pending shows
	 * the success notice and clears this.
	 */
	private boolean watchlistAddPending = false;

	protected WatchlistActivity()
	{

		uiHandler = new Handler();
	}

	// Pending stock code for adding it to watchlist
	private String getPendingStockCode()
	{

		return pendingStockCode;
	}

	private void setPendingStockCode(String code)
	{

		this.pendingStockCode = code;
	}

	/**
	 * Show the input dialog for creating a new portfolio.
	 */
	public void showAddPortfolioDialog()
	{

		// Message id 3 routes the entered name back to onNotice case 3.
		WatchlistInputTextDialog dialog = new WatchlistInputTextDialog(this, (byte) 3,
				this, R.string.watchlist_add_portfolio, R.string.watchlist_portfolio, R.string.cancel, R.string.confirm);
		dialog.show();
	}

	/**
	 * Implementation of the abstract MessageListener method. Used to reset the
	 * pending stock code.
	 */
	@Override
	public void onMessage(byte messageId, String message)
	{

		// Clearing both means a later news or account event adds nothing.
		awaitingPortfolioSelection = false;
		setPendingStockCode(null);
	}

	/**
	 * Implementation of the abstract MessageListener method. Not used.
	 */
	@Override
	public void onIndexSelected(int index)
	{
	}

	/**
	 * Implementation of the abstract MessageListener method. Not used.
	 */
	@Override
	public void onIndexAndTextSelected(int index, String text)
	{
	}

	/**
	 * Implementation of the abstract MessageListener method. Used for selecting
	 * the default portfolio from an existing portfolio.
	 */
	@Override
	public void onViewTextSet(View viewId, String viewText)
	{

		// Select an existing portfolio to be the default portfolio
		WatchlistManager.getInstance().selectItemById(viewText);
	}

	/**
	 * Used for adding the pending stock code to the portfolio destination.
	 */
	@Override
	public void onAccountUpdate(BasketResponseParser basketResponseParser)
	{

		// Add stock to destination portfolio
		if (awaitingPortfolioSelection)
		{
			awaitingPortfolioSelection = false;

			if (getPendingStockCode() != null)
			{
				// Flag the watchlist is added
				watchlistAddPending = true;
				// Adds to the basket carried by this update, not to the current page.
				WatchlistManager.getInstance().addItemToPage(basketResponseParser.getBasket(), getPendingStockCode());
				// Reset the pending stock code
				setPendingStockCode(null);
			}
		}
	}

	@Override
	public void onNewsEvent(GroupListHandler handler)
	{

		// Once the basket list is updated, the corresponding action will be
		// invoked
		if (awaitingPortfolioSelection)
		{
			// Cleared before the add, so a later news event takes the else branch and shows the
			// success notice.
			awaitingPortfolioSelection = false;

			if (getPendingStockCode() != null)
			{
				watchlistAddPending = true;
				WatchlistManager.getInstance().addItemToCurrentPage(getPendingStockCode());
				// Reset the pending stock code
				setPendingStockCode(null);
			}
		}
		else if (watchlistAddPending)
		{
			final WatchlistActivity activity = this;
			// The dialog is built and shown on the handler's thread.
			uiHandler.post(new Runnable()
			{
				public void run()
				{

					// Notify the stock is added to destination portfolio
					new MessageDialog2(activity, R.string.watchlist_add_watchlist_success_title,
							R.string.watchlist_add_watchlist_success).show();
				}
			});

			// Cleared right after posting, so each add gives one success notice.
			watchlistAddPending = false;
		}
	}

	/**
	 * This is the entry method for adding stock to watchlist.
	 * 
	 * @param stockCode
	 */
	public void addStockToWatchlist(String stockCode)
	{

		// Terminate unless the session check passes
		if ( !SessionManager.getInstance().isUpdatePending())
		{
			return;
		}

		// Check if there is a default portfolio
		if (WatchlistManager.getInstance().getCurrentItemId() == null)
		{
			// Set the pending stock code for delayed stock add to portfolio
			setPendingStockCode(stockCode);

			// Empty portfolio, ask to create a portfolio and use the new
			// portfolio
			if (WatchlistManager.getInstance().getItemIds().isEmpty())
			{
				// Id 1: onOpen(1) leads to the create-portfolio input, and onClose(1) drops the
				// pending code.
				WatchlistTwoInputDialog dialog = new WatchlistTwoInputDialog(this,
						(byte) 1, this,
						R.string.watchlist_ask_default_portfolio_title, R.string.watchlist_ask_default_portfolio,
						R.string.cancel, R.string.watchlist_ask_create_portfolio);
				dialog.show();
			}
			else
			// Ask dialog
			{
				// Id 2: onOpen(2) shows the spinner of existing ids, onClose(2) leads to the
				// create input, and onUpdate(2) drops the pending code.
				WatchlistThreeInputDialog dialog2 = new WatchlistThreeInputDialog(this,
						(byte) 2, this,
						R.string.watchlist_ask_default_portfolio_title, R.string.watchlist_ask_default_portfolio,
						R.string.watchlist_ask_create_portfolio, R.string.watchlist_ask_use_existing_portfolio,
						R.string.cancel);
				dialog2.show();
			}
		}
		else
		{
			MessageDialog2 dialog = null;

			// Add stock to default portfolio (current portfolio)
			// Display error dialog for duplicated stock or exceed stock limit
			byte result = WatchlistManager.getInstance().addItemToCurrentPage(stockCode);
			// 0 means added, 1 a duplicate stock, 2 a full page. Any other value shows nothing and
			// leaves the flag unset.
			switch (result)
			{
				case 0:
					// Flag the watchlist is added
					watchlistAddPending = true;
					break;
				case 1:
					dialog = new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_duplicated_stock);
					break;
				case 2:
					dialog = new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_default_portfolio_full);
					break;
			}

			if (dialog != null)
			{
				dialog.show();
			}
		}
	}

	/**
	 * Implementation of the abstract MessageListener method. For dismissing the
	 * message dialog
	 */
	@Override
	public void onClose(byte messageId)
	{

		switch (messageId)
		{
			case 1:
				// Reset
				setPendingStockCode(null);
				break;
			case 2:
				// Prompt input for creating a new portfolio
				awaitingPortfolioSelection = true;
				showAddPortfolioDialog();
				break;
		}
	}

	/**
	 * Implementation of the abstract MessageListener method. Only for input
	 * dialog message. Adds a new portfolio with the input name.
	 */
	@Override
	public void onNotice(byte messageId, String result)
	{

		switch (messageId)
		{
			case 3:
				// A null or empty name is ignored, and the user gets no feedback.
				if (result != null && result.length() > 0)
				{
					// Only 1 and 2 show a dialog here. On other results the pending code is added
					// later by onNewsEvent, while awaitingPortfolioSelection is still set.
					byte addResult = WatchlistManager.getInstance().addItem(result, true);

					switch (addResult)
					{
						case 1:
							new MessageDialog2(this, R.string.watchlist_portfolio_duplicated_title, R.string.watchlist_portfolio_duplicated).show();
							break;
						case 2:
							new MessageDialog2(this, R.string.watchlist_portfolio_num_exceed_limit_title, R.string.watchlist_portfolio_num_exceed_limit).show();
							break;
					}
				}
				break;
		}
	}

	@Override
	public void onOpen(byte messageId)
	{

		switch (messageId)
		{
			case 1:
				// Prompt input for creating a new portfolio
				awaitingPortfolioSelection = true;
				showAddPortfolioDialog();
				break;
			case 2:
				// Bring the portfolio list, wait for onViewTextSet to be triggered
				awaitingPortfolioSelection = true;
				// The pick comes back through onViewTextSet, which makes that item current. The
				// pending code is then added on the next news or account event.
				SpinnerDialog spinner = new SpinnerDialog(this, null, R.string.watchlist_ask_select_default_portfolio, this,
						WatchlistManager.getInstance().getItemIds(), false, null);
				spinner.show();
				break;
		}
	}

	@Override
	public void onBtnEditClicked(View viewId) {
		
	}

	@Override
	public void onUpdate(byte messageId)
	{

		switch (messageId)
		{
			case 2:
				// Reset
				setPendingStockCode(null);
				break;
		}
	}


	/**
	 * Register the watchlist listeners
	 */
	public void registerListeners()
	{

		// Listeners are keyed by the byte 40, the same key unregisterListeners removes.
		ListenerRegistry.getInstance().addNewsListener((byte) 40, this);
		ListenerRegistry.getInstance().addQuoteListener((byte) 40, this);
	}

	/**
	 * Unregister the watchlist listeners
	 */
	public void unregisterListeners()
	{

		ListenerRegistry.getInstance().removeNewsListener((byte) 40);
		ListenerRegistry.getInstance().removeQuoteListener((byte) 40);
	}

	@Override
	protected void onPause()
	{

		super.onPause();
		// Reset
		pendingStockCode = null;
		watchlistAddPending = false;
		awaitingPortfolioSelection = false;
		unregisterListeners();
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Reset
		pendingStockCode = null;
		watchlistAddPending = false;
		awaitingPortfolioSelection = false;
		registerListeners();
	}

}
