/*
 * Shows a small untitled dialog with history, transfer and close buttons for one account record. A
 * tap on history or transfer hands the record to the listener, and every tap, close included, then
 * dismisses the dialog.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.fundtransfer.listener.FundTransferActionListener;

public class FundTransferActionDialog extends BaseDialog implements View.OnClickListener {

    private Button historyButton = null;
    private Button transferButton = null;
    private Button closeButton = null;

    private FundTransferActionListener listener = null;
    private TransactionRecord account = null;

    /**
     * The listener and record are used only when a button is tapped, so the listener must be
     * non-null by then.
     */
    public FundTransferActionDialog(Context context, FundTransferActionListener listener, TransactionRecord account) {
        super(context);
        this.listener = listener;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(historyButton)) {
            listener.showHistory(account);
        }
        else if (v.equals(transferButton)) {
            listener.startTransfer(account);
        }
        // The close button matches neither branch and only reaches dismiss. The listener runs
        // before dismissal, so any dismiss listener the caller set fires after it.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, which otherwise throws; the
        // transparent background lets the layout's own shape show.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_fund_transfer_action);

        // The buttons exist only after setContentView, and onClick compares the clicked view
        // against these fields.
        historyButton = (Button) findViewById(R.id.btn_account_history);
        historyButton.setOnClickListener(this);
        transferButton = (Button) findViewById(R.id.btn_account_transfer);
        transferButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

    }
}
