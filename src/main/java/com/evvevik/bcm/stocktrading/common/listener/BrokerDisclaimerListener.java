/*
 * Click listener that is also given the broker disclaimer button view through a setter.
 */
package com.evvevik.bcm.stocktrading.common.listener;

import android.view.View;

public interface BrokerDisclaimerListener extends View.OnClickListener {

	void setBrokerDisclaimerButton(View btnBrokerDisclaimer);
}
