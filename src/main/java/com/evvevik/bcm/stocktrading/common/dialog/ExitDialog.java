/*
 * Confirms that the user wants to leave the app. Confirming sends a local broadcast with the
 * ACTION_EXIT action, and either button then closes the dialog. What actually ends the app depends
 * on the receivers that listen for that action.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;

public class ExitDialog extends BaseDialog implements View.OnClickListener
{
    private Button confirmButton = null;
    private Button cancelButton = null;
    private Activity activity = null;

    public ExitDialog(Activity activity)
    {
        super(activity);

        this.activity = activity;

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.dialog_exit);

        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View paramView)
    {
        if(paramView.equals(this.confirmButton))
        {
            Intent intent = new Intent();
            intent.setAction("com.evvevik.bcm.stocktrading.activity.ACTION_EXIT");
            // LocalBroadcastManager delivers only to receivers registered with it in this process.
            // A receiver registered through Context.registerReceiver will not get this intent.
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
        }

        // Reached for both buttons, so Cancel only closes the dialog.
        this.dismiss();
    }

    @Override
    public void show()
    {
        super.show();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Screen width minus 50dp, e.g. 1080px at density 3.0 gives 1080 - 150 = 930px.
        lp.width = this.activity.getResources().getDisplayMetrics().widthPixels - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.activity.getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
    }
}
