package com.evvevik.bcm.stocktrading.quote.common.index;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextResultListener;
import com.evvevik.bcm.stocktrading.common.view.BaseViewHandler;

/**
 * Holds a SingleTabSubMenu, which stays null until a subclass assigns it.
 */
public abstract class AbstractSubMenu extends BaseViewHandler {
	protected SingleTabSubMenu subMenu = null;
	
	protected AbstractSubMenu(BaseActivity activity) {
		super(activity);
	}
	
	protected abstract void bindViews(Activity activity, RelativeLayout layout, TextResultListener callback);
}
