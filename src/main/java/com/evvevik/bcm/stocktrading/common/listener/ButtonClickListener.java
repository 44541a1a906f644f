/*
 * Subtype of View.OnClickListener that adds no methods of its own.
 */
package com.evvevik.bcm.stocktrading.common.listener;

import android.view.View;

public interface ButtonClickListener extends View.OnClickListener {

}
