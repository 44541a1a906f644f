/*
 * Asks the user to confirm a phone call before opening the dialer. The constructor parses a
 * tel-style link into the dialog title and into a tel: URI made of a fixed prefix plus the parsed
 * number. Confirming hands that URI to the dialer with ACTION_DIAL. A link in none of the known
 * forms clears recognised, and show() then does nothing.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DialConfirmDialog extends BaseDialog implements View.OnClickListener
{
    private Button confirmButton = null;
    private Button cancelButton = null;
    private Activity activity = null;
    private StringBuffer dialNumber = null;
    /**
     * Cleared when the link matches none of the known forms; show() checks it and returns without
     * displaying.
     */
    private boolean recognised = true;

    public DialConfirmDialog(Activity activity, String number)
    {
        super(activity);

        this.activity = activity;

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.dialog_dial_confirmation);

        dialNumber = new StringBuffer();
        // Every number gets this prefix, e.g. the link "tel:1234" becomes the URI "tel:+8531234".
        dialNumber.append("tel:+853");

        // Keyword links take the form keyword,number with the number URL-encoded. They need a
        // comma: without a second part, splitted[1] throws ArrayIndexOutOfBoundsException, which
        // the catch below does not handle.
        String[] splitted = number.split(",");
        try
        {
            if(splitted[0].contains("telenquiry"))
            {
                ((TextView)this.findViewById(R.id.tv_title)).setText(activity.getString(R.string.call_enquiry_hotline, URLDecoder.decode(splitted[1], "UTF-8")));
                dialNumber.append(URLDecoder.decode(splitted[1], "UTF-8"));
            }
            else if(splitted[0].contains("teltrading"))
            {
                ((TextView)this.findViewById(R.id.tv_title)).setText(activity.getString(R.string.call_trading_hotline, URLDecoder.decode(splitted[1], "UTF-8")));
                dialNumber.append(URLDecoder.decode(splitted[1], "UTF-8"));
            }
            else if(number.contains("telsecurity"))
            {
                ((TextView)this.findViewById(R.id.tv_title)).setText(activity.getString(R.string.call_security_hotline, URLDecoder.decode(splitted[1], "UTF-8")));
                dialNumber.append(URLDecoder.decode(splitted[1], "UTF-8"));
            }
            else if(number.contains("tel:"))
            {
                ((TextView)this.findViewById(R.id.tv_title)).setText(number.replace("tel:", ""));
                dialNumber.append(number.replace("tel:", ""));
            }
            else
            {
                recognised = false;
                this.dismiss();
            }

        }
        catch(UnsupportedEncodingException e)
        {
            // UTF-8 is always supported by the Java platform, so this branch is not expected to
            // run.
            e.printStackTrace();
        }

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
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(dialNumber.toString()));

            // ACTION_DIAL only fills in the dialer and does not place the call. A null from
            // resolveActivity means no app can handle the intent, and skipping startActivity then
            // avoids ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
            {
                activity.startActivity(intent);
            }
        }

        this.dismiss();
    }

    @Override
    public void show()
    {
        if(!recognised)
        {
            // Unrecognised links never reach the screen, even though the constructor wired the
            // buttons.
            return;
        }
        super.show();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Screen width minus 10dp, set once the window is showing.
        lp.width = this.activity.getResources().getDisplayMetrics().widthPixels - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.activity.getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
    }
}
