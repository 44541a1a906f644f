/*
 * One-method callback receiving a SummaryRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.SummaryRecord;

public interface DocumentListener {

    void onDocument(SummaryRecord symbolResponse);
}
