/*
 * Shows a pending transfer for confirmation and sends it. setProfile loads a ProfileResponse into
 * the summary adapter and updates the timestamp. Confirm collects its fields plus the amount,
 * currency and date extras from the activity intent, then calls sendMotUpdate. The reply arrives
 * through onNewsItem under code 68 once subscribe has run, and it is stored with the confirmed
 * transfer in intent extras before the tab switches to the result. Cancel clears the adapter and
 * returns to the transfer tab.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.listener.NewsListener;
import com.evvevik.bcm.response.ContactResponse;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.fundtransfer.result.TransferSummaryAdapter;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.DateFormats;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class TransferConfirmationView implements View.OnClickListener, NewsListener, FinishedListener {

    private BaseActivity activity = null;
    private TransferSummaryAdapter adapter = null;
    private ListView listView = null;
    private Handler handler = null;

    private Button confirmButton = null;
    private Button cancelButton = null;

    private TabHost tabHost = null;

    private TextView lastUpdateText = null;

    public TransferConfirmationView(BaseActivity activity, RelativeLayout baseLayout, TabHost tabHost) {
        this.activity = activity;
        this.tabHost = tabHost;
        adapter = new TransferSummaryAdapter(activity);
        LinearLayout confirmationLayout = (LinearLayout) activity.findViewById(R.id.layout_fund_transfer_confirmation);
        // The list and buttons are looked up inside the confirmation layout. The timestamp view is
        // found on the whole activity by the same id AccountOverviewView uses, so both write to
        // the same TextView.
        listView = (ListView) confirmationLayout.findViewById(R.id.lv_fund_transfer_confirmation);
        listView.setAdapter(adapter);

        confirmButton = (Button) confirmationLayout.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) confirmationLayout.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);

        // Bound to the constructing thread's looper, so the reply's UI work runs there.
        handler = new Handler();
    }

    public void subscribe() {
        AuthManager.getInstance().addNewsHandler((byte) 68, this);
    }

    @Override
    public void onNewsItem(final ContactResponse contact) {
        // The reply arrives off the UI thread and is posted. This dismisses the loading dialog
        // that confirm opened.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_RESPONSE", contact);
                // The adapter's transfer is stored next to the reply, so the result tab gets both
                // what was sent and the answer.
                activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_VERIFY_RESPONSE", adapter.getTransfer());
                tabHost.setCurrentTabByTag("ITEM_ID_FUND_TRANSFER_RESULT");
            }
        });
    }

    /**
     * The adapter is updated first, so the summary shows even when the status fails to parse as a
     * compact timestamp and is printed raw instead.
     */
    public void setProfile(ProfileResponse transfer) {
        adapter.setTransfer(transfer);
        try {
            lastUpdateText.setText(activity.getString(R.string.last_update_label) + DateFormats.displayFormat.format(DateFormats.compactFormat.parse(transfer.getStatus())));
        }
        catch (Exception ex) {
            lastUpdateText.setText(activity.getString(R.string.last_update_label) + transfer.getStatus());
        }
    }

    public void unsubscribe() {
        AuthManager.getInstance().removeNewsHandler((byte) 68);
    }

    public void clear() {
        // Only the adapter is cleared; the timestamp text is left as it was.
        adapter.clearTransfer();
    }

    @Override
    public void onFinished() {
        activity.showServerBusy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            activity.showLoadingDialog();
            // Confirm expects setProfile to have loaded a transfer, since getTransfer() is
            // dereferenced for each of these fields.
            String phone = adapter.getTransfer().getPhone();
            String city = adapter.getTransfer().getCity();
            String address = adapter.getTransfer().getAddress();
            String country = adapter.getTransfer().getCountry();
            // These extras are consumed: read here and removed below, so a second confirm reads
            // null for them unless a failed send put them back.
            String amount = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_AMOUNT");
            String currency = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_CURRENCY");
            String date = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_DATE");

            activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_AMOUNT");
            activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_CURRENCY");
            activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_DATE");

            try {
                // The loading dialog opened above is closed by onNewsItem when the reply arrives,
                // or by the catch below if the send fails.
                AuthManager.getInstance().sendMotUpdate("MOT", "OWN", phone, city, address, country, amount, currency, date);
            } catch (LibraryNotLoadedException e) {
                e.printStackTrace();
                activity.dismissProgress();
                // Putting the extras back lets the user press confirm again with the same amount,
                // currency and date.
                activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_AMOUNT", amount);
                activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_CURRENCY", currency);
                activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_DATE", date);
            }
        }
        else if (v.equals(cancelButton)) {
            // Clearing before the tab switch means returning to this tab shows nothing until
            // setProfile runs again.
            adapter.clearTransfer();
            tabHost.setCurrentTabByTag("ITEM_ID_FUND_TRANSFER");
        }
    }
}
