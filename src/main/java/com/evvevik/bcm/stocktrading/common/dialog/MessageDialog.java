/*
 * Shows a single message with one button that closes the dialog. The three constructors take the
 * message either as a string resource ID or as text, and one also sets the button label from a
 * resource ID. Each clears the dim flag and sets a transparent background before inflating the
 * shared layout.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener
{
    private Button confirmButton = null;
    private TextView messageView = null;

    /**
     * message is a string resource ID, so an int that is not a resource throws
     * Resources.NotFoundException.
     */
    public MessageDialog(Context context, int message)
    {
        super(context);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.dialog_msg_general);

        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        this.messageView = (TextView) this.findViewById(R.id.tv_title);
        this.messageView.setText(message);
    }

    /**
     * buttonText is also a string resource ID and replaces the layout's default button label.
     */
    public MessageDialog(Context context, int message, int buttonText)
    {
        super(context);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.dialog_msg_general);

        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        this.confirmButton.setText(buttonText);
        this.confirmButton.setOnClickListener(this);

        this.messageView = (TextView) this.findViewById(R.id.tv_title);
        this.messageView.setText(message);
    }

    /**
     * Unlike the int constructors, this one does not request FEATURE_NO_TITLE, so the window keeps
     * the theme's title setting.
     */
    public MessageDialog(Context context, String message)
    {
        super(context);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.dialog_msg_general);

        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        this.messageView = (TextView) this.findViewById(R.id.tv_title);
        this.messageView.setText(message);
    }

    @Override
    public void onClick(View paramView)
    {
        // Only the confirm button has this listener, so every click closes the dialog.
        this.dismiss();
    }
}
