/*
 * Warns the user that an idle session is about to be logged out, shows the time left, and lets
 * them quit now or keep going. It registers itself as the tick listener of the IdleTimeoutManager
 * singleton, so each countdown tick rewrites the message. The user's choice goes back through the
 * ActionCallback: onConfirm after stopping the timer, or onCancel after restarting it.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.ActionCallback;
import com.evvevik.bcm.stocktrading.common.settings.IdleTimeoutManager;

public class AutoLogoutDialog extends BaseDialog implements View.OnClickListener, IdleTimeoutManager.TickListener
{
    private TextView contentText = null;
    private Button keepRunningButton = null;
    private Button quitNowButton = null;
    private ActionCallback logoutHandler = null;
    private Context context = null;
    private String timeoutText = null;

    public AutoLogoutDialog(Context context, ActionCallback logoutHandler, final long millisUntilFinished)
    {
        super(context);

        // Window changes come before setContentView because requestFeature throws once content has
        // been added.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        try
        {
            // Any exception here is swallowed so the dialog still opens, though its text may then
            // stay at the first message.
            IdleTimeoutManager.getInstance().setTickListener(this);
        } catch (Exception e)
        {}

        // Back and outside taps do not close the dialog, so the user must press one of the two
        // buttons.
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_auto_logout);

        this.logoutHandler = logoutHandler;
        this.context = context;

        this.quitNowButton = (Button) this.findViewById(R.id.btn_quit_now);
        this.quitNowButton.setOnClickListener(this);

        this.keepRunningButton = (Button) this.findViewById(R.id.btn_keep_running);
        this.keepRunningButton.setOnClickListener(this);

        // timeout_threshold is in milliseconds and is shown in whole minutes, e.g. 300000 / 1000 /
        // 60 = 5. Integer division turns 90000 into 1.
        timeoutText = String.valueOf(context.getResources().getInteger(R.integer.timeout_threshold)/1000/60);

        this.contentText = (TextView) this.findViewById(R.id.tv_content);

        // The first countdown value is shown in seconds, e.g. 45000 ms gives 45.
        this.contentText.setText(context.getResources().getString(R.string.timeout_message, timeoutText, millisUntilFinished/1000));
    }

    @Override
    public void onCountdownTick(final long millisUntilFinished)
    {
        // post queues the update on the view's UI thread, so the text changes on the main thread
        // whatever thread delivers the tick.
        contentText.post(new Runnable()
        {
            public void run()
            {
                contentText.setText(context.getResources().getString(R.string.timeout_message, timeoutText, millisUntilFinished));
            }
        });
    }

    @Override
    public void onClick(View paramView)
    {
        if(paramView.equals(this.quitNowButton))
        {
            try
            {
                IdleTimeoutManager.getInstance().stop();
            }
            catch (Exception e)
            {

            }

            this.logoutHandler.onConfirm();
        }
        else if(paramView.equals(this.keepRunningButton))
        {
            try
            {
                // Stopping before starting makes the countdown begin again instead of leaving the
                // running one in place.
                IdleTimeoutManager.getInstance().stop();
                IdleTimeoutManager.getInstance().start();
            }
            catch (Exception e)
            {

            }

            this.logoutHandler.onCancel();
        }

        // Runs after either button's callback, so the dialog always closes once a choice is made.
        this.dismiss();
    }

    @Override
    public void show()
    {
        super.show();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        // Full screen width minus 10dp, e.g. 1080px at density 3.0 gives 1080 - 30 = 1050px.
        lp.width = this.context.getResources().getDisplayMetrics().widthPixels - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.context.getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.getWindow().setAttributes(lp);

    }
}
