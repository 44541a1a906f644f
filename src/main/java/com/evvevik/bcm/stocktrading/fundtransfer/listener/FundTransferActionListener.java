/*
 * Callbacks the action dialog uses to hand the chosen account record back to its owner.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.listener;

import com.evvevik.bcm.model.TransactionRecord;

public interface FundTransferActionListener {

    public void showHistory(TransactionRecord account);
    public void startTransfer(TransactionRecord account);

}
