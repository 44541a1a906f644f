/*
 * Builds the display text for a fund-transfer account by filling a string-resource template with a
 * bank name, the transaction status and the bank code.
 */
package com.evvevik.bcm.stocktrading.util;

import android.content.Context;

import com.evvevik.bcm.core.model.BankInfo;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.trade.cache.ConfigCache;

public class AccountFormatter {

    public static final String formatAccount(Context context, TransactionRecord txn) {
        if (txn == null) {
            return null;
        }
        String extraName = "";
        // The title is the key into the ConfigCache that Main loads from bcm_acc_name.json. An
        // unknown title leaves the name as an empty string.
        BankInfo bank = ConfigCache.getInstance().getEntries().get(txn.getTitle());
        if (bank != null) {
            // Any language other than "en" selects the Chinese name.
            boolean isTc = !AppSettings.getInstance().getLanguage2().equals("en");
            extraName = isTc ? bank.getChineseName() : bank.getEnglishName();
        }

        // 0: extra 1: status 2: bankCode
        return context.getString(R.string.bcm_fund_transfer_account_display_formatter, extraName, txn.getStatus(), txn.getBankCode());
    }
}
