/*
 * Builds message 4812 carrying the old, new and confirmation passwords as three fields in that
 * order, then calls build().
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;

public class ChangePasswordRequest extends OutgoingRequest {

    public ChangePasswordRequest(String oldPassword, String newPassword, String confirmPassword) {
        super((short) 4812);
        fields.add(oldPassword);
        fields.add(newPassword);
        fields.add(confirmPassword);
        build();
    }
}
