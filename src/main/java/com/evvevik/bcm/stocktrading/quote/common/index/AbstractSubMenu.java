/*
 * Abstract base for click-handling sub-menu controllers that carry a SingleTabSubMenu, null until
 * set, and make each subclass bind its views from an activity, layout and text callback.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;

public abstract class AbstractSubMenu extends BaseClickHandler {
	protected SingleTabSubMenu subMenu = null;
	
	protected AbstractSubMenu(BaseActivity activity) {
		super(activity);
	}
	
	protected abstract void bindViews(Activity activity, RelativeLayout layout, TextCallback callback);
}
