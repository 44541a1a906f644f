/*
 * Progress dialog that tints the platform's title divider with the app colour once its views
 * exist.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.evvevik.bcm.stocktrading.activity.R;

public class ThemedProgressDialog extends ProgressDialog
{
    public ThemedProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the title divider
        Resources res = getContext().getResources();
        // The divider is looked up by name in the android package after super.onCreate has built
        // the views. getIdentifier returns 0 when no such name exists, so dividerView can be null
        // and tinting is then skipped.
        View dividerView = findViewById(res.getIdentifier("titleDivider", "id", "android"));

        // Tint the divider with the app colour
        if(dividerView != null)
        {
            dividerView.setBackgroundColor(res.getColor(R.color.bcm_color));
        }
    }
}
