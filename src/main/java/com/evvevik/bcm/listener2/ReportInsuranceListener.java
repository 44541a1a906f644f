/*
 * Callback with three methods taking Report, EmptyRecord and TradeOrder; implementers must supply
 * all three, so no lambda.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.EmptyRecord;
import com.evvevik.bcm.order.model.Report;
import com.evvevik.bcm.order.model.TradeOrder;

public interface ReportInsuranceListener {

    void onReport(Report symbolResponse);
    void onInsurance(EmptyRecord symbolResponse);
    void onAppointment(TradeOrder symbolResponse);
}
