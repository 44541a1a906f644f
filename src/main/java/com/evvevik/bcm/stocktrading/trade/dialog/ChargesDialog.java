/*
 * Shows a breakdown of five trading charges for one order record, plus their sum, each formatted
 * with the record's currency and a fixed number of decimal places. The constructor does all the
 * work. It sets up an undimmed, untitled, transparent window, inflates the layout, reads the
 * amounts, adds them into a total and fills the text views, so the content is fixed once the
 * dialog is built. show() resizes the window each time it appears, and a tap on the close button
 * dismisses it.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;

import java.math.BigDecimal;

public class ChargesDialog extends BaseDialog implements View.OnClickListener {
    /* UI VARIABLE */
    private Button btnClose;
    private TextView brokerageText;
    private TextView levyText;
    private TextView tradingFeeText;
    private TextView stampDutyText;
    private TextView ccassFeeText;
    private TextView totalChargesText;

    /**
     * Kept so show() can read the display metrics it needs for the width calculation.
     */
    private Context context;

    public ChargesDialog(Context context, DetailRecord2 data) {
        super(context);
        // disable dim behind
        getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        // Must come before setContentView below, because a window rejects feature requests once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.dialog_charges);
        this.context = context;

        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        brokerageText = (TextView) findViewById(R.id.tv_brokerage);
        levyText = (TextView) findViewById(R.id.tv_levy);
        tradingFeeText = (TextView) findViewById(R.id.tv_trading_fee);
        stampDutyText = (TextView) findViewById(R.id.tv_stamp_duty);
        ccassFeeText = (TextView) findViewById(R.id.tv_ccass_fee);
        totalChargesText = (TextView) findViewById(R.id.tv_total_charges);

        BigDecimal brokerage = new BigDecimal(data.getBrokerage());
        BigDecimal levy = new BigDecimal(data.getLevy());
        BigDecimal tradingFee = new BigDecimal(data.getTradingFee());
        BigDecimal stampDuty = new BigDecimal(data.getStampDuty());
        BigDecimal ccassFee = new BigDecimal(data.getCcassFee());
        // The total is summed from the same BigDecimal values shown above rather than read from
        // the record; for example 100 + 0.27 + 0.05 + 1 + 2 gives 103.32.
        BigDecimal total = brokerage.add(levy).add(tradingFee).add(stampDuty).add(ccassFee);

        // Every charge line follows one pattern: NumberFormatter formats the amount to the number
        // of places in the dp_fee integer resource, and that text goes into the fee_formatter
        // string with the currency.
        brokerageText.setText(context.getResources().getString(
                R.string.fee_formatter,
                data.getCurrency(),
                NumberFormatter.formatDecimal(brokerage, context.getResources().getInteger(R.integer.dp_fee), true
                )));

        levyText.setText(context.getResources().getString(
                R.string.fee_formatter,
                data.getCurrency(),
                NumberFormatter.formatDecimal(levy, context.getResources().getInteger(R.integer.dp_fee), true
                )));

        tradingFeeText.setText(context.getResources().getString(
                R.string.fee_formatter,
                data.getCurrency(),
                NumberFormatter.formatDecimal(tradingFee, context.getResources().getInteger(R.integer.dp_fee), true
                )));

        stampDutyText.setText(context.getResources().getString(
                R.string.fee_formatter,
                data.getCurrency(),
                NumberFormatter.formatDecimal(stampDuty, context.getResources().getInteger(R.integer.dp_fee), true
                )));

        ccassFeeText.setText(context.getResources().getString(
                R.string.fee_formatter,
                data.getCurrency(),
                NumberFormatter.formatDecimal(ccassFee, context.getResources().getInteger(R.integer.dp_fee), true
                )));

        totalChargesText.setText(context.getResources().getString(
                R.string.fee_formatter,
                data.getCurrency(),
                NumberFormatter.formatDecimal(total, context.getResources().getInteger(R.integer.dp_fee), true
                )));
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view given this listener, so any click here simply
        // dismisses the dialog.
        dismiss();
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), so the sizing below is reapplied
        // on every show.
        super.show();

        // set the width of the dlg to the width of the screen less 10dp
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is the screen width in pixels minus 10dp converted to pixels, with the float
        // truncated to int; on a 1080-pixel-wide screen at density 2.0 that is 1080 − 20 = 1060.
        params.width = context.getResources().getDisplayMetrics().widthPixels - (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics());
        // The height follows the content, and centre gravity leaves the narrower window with about
        // 5dp on either side.
        params.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
