/*
 * Drives the account overview list. refresh clears the screen and sends a ping through
 * AuthManager. The answer comes back through onMarketDepth under code 65, once subscribe has
 * registered this view. That callback stores the data in FundTransferCache on the calling thread,
 * then posts the list, total balance and timestamp updates to the handler. Tapping a row opens a
 * FundTransferActionDialog, whose choices put the account's kind into the activity intent and ask
 * the SubMenuBar to switch items.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.auth.listener.MarketDepthListener;
import com.evvevik.bcm.response.AccountListResponse;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.fundtransfer.result.AccountOverviewAdapter;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.fundtransfer.dialog.FundTransferActionDialog;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.DateFormats;
import com.evvevik.bcm.stocktrading.fundtransfer.listener.FundTransferActionListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.d.format.NumberFormatter;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountOverviewView implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, MarketDepthListener, FinishedListener, FundTransferActionListener {

    private BaseActivity activity = null;
    private AccountOverviewAdapter adapter = null;
    private ListView listView = null;
    private Handler handler = null;
    private SwipeRefreshLayout refreshLayout = null;

    private SubMenuBar listener = null;

    private AutoResizeTextView totalBalanceText = null;
    private TextView lastUpdateText = null;

    /**
     * Set by compareAndSet in onItemClick and cleared only in onDismiss, so a fast double tap
     * opens a single dialog.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);

    public AccountOverviewView(BaseActivity activity, RelativeLayout baseLayout, SubMenuBar listener) {
        this.activity = activity;
        this.listener = listener;
        adapter = new AccountOverviewAdapter(activity);
        listView = (ListView) activity.findViewById(R.id.lv_account_overview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        totalBalanceText = (AutoResizeTextView) activity.findViewById(R.id.tv_total_balance);
        lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);
        // The no-argument Handler binds to the looper of the constructing thread, so this
        // constructor must run on the main thread for the posted view updates to be allowed.
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.sc_account_overview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gets the non-dimming progress. If the send fails no reply will come, so
                // the spinner and progress are stopped here.
                try {
                    refresh(false);
                } catch (LibraryNotLoadedException e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    activity.dismissProgress();
                }
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    public void subscribe() {
        // Until this registration, onMarketDepth is never reached; unsubscribe removes the same
        // code 65.
        AuthManager.getInstance().addMarketDepthHandler((byte) 65, this);
    }

    @Override
    public void onMarketDepth(final AccountListResponse response) {
        // The cache is written on the callback thread before the post, so readers can see new data
        // before the list is redrawn.
        FundTransferCache.getInstance().setAccountList(response.getAccountNames());
        FundTransferCache.getInstance().setAccounts(response.getAccountMap());
        FundTransferCache.getInstance().setTargets(response.getVisibleAccountNames());
        FundTransferCache.getInstance().setSources(response.getEnabledAccountNames());

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setAccounts(response.getAccountNames(), response.getAccountMap());

                refreshLayout.setRefreshing(false);

                // The branch value is parsed as a decimal and formatted to the number of places in
                // the dp_fee integer resource. If parsing throws, run ends here, before the
                // timestamp, progress and acknowledgement steps.
                totalBalanceText.setText(NumberFormatter.formatDecimal(new BigDecimal(response.getBranch()), activity.getResources().getInteger(R.integer.dp_fee), true));

                try {
                    // The 14-digit compact region value is reformatted for display; if parsing
                    // fails for any reason, the raw string is shown after the label.
                    lastUpdateText.setText(activity.getString(R.string.last_update_label) + DateFormats.displayFormat.format(DateFormats.compactFormat.parse(response.getRegion())));
                }
                catch (Exception ex) {
                    lastUpdateText.setText(activity.getString(R.string.last_update_label) + response.getRegion());
                }

                activity.dismissProgress();

                // An acknowledgement is sent only while the session reports a pending update, and
                // a send failure is only logged.
                if (SessionManager.getInstance().isUpdatePending()) {
                    try {
                        MessageSender.getInstance().sendAck();
                    } catch (LibraryNotLoadedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void showHistory(TransactionRecord account) {
        // The extra is put into the intent before clickItem, so it is already there when the menu
        // item switches.
        activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM", account.getKind());
        listener.clickItem("ITEM_ID_FUND_TRANSFER_HISTORY");
    }

    /**
     * true shows the blocking loading dialog; false shows non-dimming progress plus the swipe
     * spinner. The list and total are cleared before the ping, so old figures are not shown while
     * the reply is awaited, and any exception from sendPing reaches the caller after that
     * clearing.
     */
    public void refresh(boolean showProgressDialog) throws LibraryNotLoadedException {
        if(showProgressDialog) {
            activity.showLoadingDialog();
        }
        else {
            activity.showProgressDialogNoDim();
            refreshLayout.setRefreshing(true);
        }
        adapter.clear();
        totalBalanceText.setText("");
        AuthManager.getInstance().sendPing();
    }

    public void unsubscribe() {
        AuthManager.getInstance().removeMarketDepthHandler((byte) 65);
    }

    @Override
    public void startTransfer(TransactionRecord account) {
        // Only accounts flagged "Y" can start a transfer
        if ("Y".equals(account.getReference())) {
            // Records flagged otherwise get no response beyond the dialog closing.
            activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM", account.getKind());
            listener.clickItem("ITEM_ID_FUND_TRANSFER");
        }
    }

    @Override
    public void onFinished() {
        // Stops the spinner and shows the server-busy notice.
        refreshLayout.setRefreshing(false);
        activity.showServerBusy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets the guard so the next row tap can open a new dialog.
        dialogShowing.set(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row object is cast to TransactionRecord.
        TransactionRecord account = (TransactionRecord) adapter.getItem(position);

        if (dialogShowing.compareAndSet(false, true)) {
            FundTransferActionDialog dialog = new FundTransferActionDialog(activity, this, account);
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }
}
