/*
 * Dialog with no dimming and a transparent frame that tells the user the login timed out; its OK
 * button closes it. show() resizes the window after it appears, so it is centred and nearly as
 * wide as the screen.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;

public class LoginTimeoutDialog extends BaseDialog implements OnClickListener {

    private Button okButton = null;
    private Context context = null;

    public LoginTimeoutDialog(Context context) {
        super(context);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_login_timeout);
        this.context = context;
        okButton = (Button) this.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button dismisses the dialog; clicks on other views are ignored.
        if (v.equals(okButton)) {
            dismiss();
        }

    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show(), so the values below are applied to the window as it is
        // displayed.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        params.gravity = Gravity.CENTER;
        // The width is the screen width in pixels less 10dp, converted to pixels and truncated. At
        // density 2.0 on a 1080-pixel-wide screen that is 1080 - 20 = 1060.
        params.width = context.getResources().getDisplayMetrics().widthPixels -
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.getWindow().setAttributes(params);
    }

}
