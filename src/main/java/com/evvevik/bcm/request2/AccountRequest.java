/*
 * Builds outgoing message 4807 from the user id held by the SessionConfig singleton, three values
 * taken from a transaction record, a branch and a nickname, added in that fixed order before
 * build() is called.
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.session.core.SessionConfig;

public class AccountRequest extends OutgoingRequest {

    public AccountRequest(TransactionRecord transactionRecord, String branch, String nickname) {
        super((short) 4807);
        fields.add(SessionConfig.getInstance().getUserId());
        fields.add(transactionRecord.getBankCode());
        fields.add(transactionRecord.getCurrency());
        // toString() is called on the sequence, so the record must carry a non-null sequence or
        // this constructor throws NullPointerException.
        fields.add(transactionRecord.getSequence().toString());
        fields.add(branch);
        fields.add(nickname);
        build();
    }
}
