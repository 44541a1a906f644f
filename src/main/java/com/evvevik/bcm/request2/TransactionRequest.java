/*
 * Builds message 4803 from ten values; the session key itself is not sent, only a number derived
 * from it by checksum.
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;

public class TransactionRequest extends OutgoingRequest {

    // Placeholder weighting key; needs at least 15 entries.
    private static final int[] weights = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

    public TransactionRequest(String username, String sessionKey, String amount, String hkId, String orderNo,
            String timeStamp, String staffId, boolean buy, String buyDetail, String contactNo) {
        super((short) 4803);
        fields.add(amount);
        fields.add(username);
        fields.add(hkId);
        fields.add(orderNo);
        fields.add(timeStamp);
        // sessionKey must be non-null, since toCharArray() is called on it.
        fields.add(checksum(sessionKey.toCharArray()));
        fields.add(staffId);
        fields.add(buy ? "Y" : "N");
        // When buy is false the detail slot always holds "-", so buyDetail is ignored and may be
        // null; when buy is true it is sent as given.
        fields.add(!buy ? "-" : buyDetail);
        fields.add(contactNo);
        build();
    }

    // Weighted sum over at most the first 15 characters of the key.
    private String checksum(char[] key) {
        int sum = 0;
        int length = (key.length > 15) ? 15 : key.length;
        // Capping length at 15 keeps weights[i] inside the 15-entry array; the cast to byte keeps
        // only the low 8 bits of each char, signed. With the current weights "abc" gives 97 + 98 +
        // 99 = 294, and an empty key gives "0".
        for (int i = 0; i < length; i++)
            sum += (byte) key[i] * weights[i];
        return String.valueOf(sum);
    }
}
