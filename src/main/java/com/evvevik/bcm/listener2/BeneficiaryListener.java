/*
 * One-method callback receiving a FlagSetRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.FlagSetRecord;

public interface BeneficiaryListener {

    void onBeneficiary(FlagSetRecord symbolResponse);
}
