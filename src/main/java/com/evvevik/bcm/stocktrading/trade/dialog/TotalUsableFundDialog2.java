/*
 * Builds a per-currency usable-fund summary from the map in the given EntryGroup and shows it as
 * one text in a transparent, non-dimming dialog that closes on OK. Each present currency key adds
 * a line of label, colon, space and the amount from that entry's CustomerDetails. The amount is
 * parsed as a BigDecimal and formatted with the dp_fee integer resource as its decimal setting.
 * The currency byte picks which keys are looked at.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.model.CustomerDetails;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.trade.ordertype.CurrencyLabels;

import java.math.BigDecimal;

public class TotalUsableFundDialog2 extends BaseDialog implements OnClickListener{
	
    private Button okButton = null;
    
    private StringBuffer summaryBuffer = null;
    
    public TotalUsableFundDialog2(Context context, EntryGroup entryGroup, byte currency) {
        super(context);

        getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_total_usable_fund);
        
        okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        
        summaryBuffer = new StringBuffer();

		// A currency of 0x07 lists only the CNY-SHA entry; any other value lists HKD, CNY-HK and
		// USD in that order, skipping keys that are absent.
		if (currency == 0x07) {
			if (entryGroup.getEntryMap().get("CNY-SHA") != null) {
				
				// This line starts with a newline even as the only entry, so the text then opens
				// with an empty line.
				summaryBuffer.append("\n");
				summaryBuffer.append(context.getString(CurrencyLabels.getShaLabel("CNY-SHA")));
				summaryBuffer.append(":");
				summaryBuffer.append(" ");
				// The map value is cast to CustomerDetails and its getCity string is parsed by
				// BigDecimal, so a non-numeric string throws NumberFormatException.
				summaryBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(((CustomerDetails)entryGroup.getEntryMap().get("CNY-SHA")).getCity()),  context.getResources().getInteger(R.integer.dp_fee), true));
			}
		} else {
	        // HKD is the only line without a leading newline. With HKD and USD present the text is
	        // "HKD label: amount\nUSD label: amount", and with HKD absent it starts with a
	        // newline.
	        if(entryGroup.getEntryMap().get("HKD") != null) {
	        	summaryBuffer.append(context.getString(CurrencyLabels.getDefaultLabel("HKD")));
	            summaryBuffer.append(":");
	            summaryBuffer.append(" ");
	            summaryBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(((CustomerDetails)entryGroup.getEntryMap().get("HKD")).getCity()), context.getResources().getInteger(R.integer.dp_fee), true));
	        }
	        if(entryGroup.getEntryMap().get("CNY-HK") != null) {
	        	summaryBuffer.append("\n");
	        	summaryBuffer.append(context.getString(CurrencyLabels.getHkShareLabel("CNY-HK")));
	            summaryBuffer.append(":");
	            summaryBuffer.append(" ");
	            summaryBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(((CustomerDetails)entryGroup.getEntryMap().get("CNY-HK")).getCity()), context.getResources().getInteger(R.integer.dp_fee), true));
	        }
	        if (entryGroup.getEntryMap().get("USD") != null) {
				
				summaryBuffer.append("\n");
				summaryBuffer.append(context.getString(CurrencyLabels.getDefaultLabel("USD")));
				summaryBuffer.append(":");
				summaryBuffer.append(" ");
				summaryBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(((CustomerDetails)entryGroup.getEntryMap().get("USD")).getCity()),  context.getResources().getInteger(R.integer.dp_fee), true));
			}
		}
        
        
        ((TextView)findViewById(R.id.tv_content)).setText(summaryBuffer.toString());
    }
    
    // OnClickListener Interface
    // =====================================================================
    @Override
    public void onClick(View v) {
        // Only okButton has this listener, so a click here always closes the dialog.
        dismiss();
    }
    // =====================================================================
    
}
