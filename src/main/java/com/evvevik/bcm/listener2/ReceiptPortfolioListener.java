/*
 * Callback with three methods taking Receipt, LoanInfo and OrderDetail; implementers must supply
 * all three, so no lambda.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.LoanInfo;
import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.order.model.Receipt;

public interface ReceiptPortfolioListener {


    void onReceipt(Receipt symbolResponse);
    void onLoanInfo(LoanInfo symbolResponse);
    void onPortfolio(OrderDetail symbolResponse);
}
