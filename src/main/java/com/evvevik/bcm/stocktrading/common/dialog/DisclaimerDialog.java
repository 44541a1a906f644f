/*
 * Shows the disclaimer layout in the platform's Theme_Light with no title bar. Pressing OK only
 * closes it, and nothing records that it was seen.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;

public class DisclaimerDialog extends BaseDialog implements View.OnClickListener
{
    private Button okButton = null;

    public DisclaimerDialog(Context context)
    {
        super(context, android.R.style.Theme_Light);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_broker_disclaimer);
        this.okButton = (Button) this.findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View paramView)
    {
        this.dismiss();
    }
}
