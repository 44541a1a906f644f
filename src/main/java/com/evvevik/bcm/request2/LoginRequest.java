/*
 * Builds login message 4804 from five caller-supplied strings.
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;

public class LoginRequest extends OutgoingRequest {

    public LoginRequest(String userId, String password, String deviceId, String deviceInfo, String domain) {
        super((short) 4804);
        fields.add(userId);
        fields.add(password);
        fields.add(deviceId);
        // Domain is added before device info, which is the reverse of the parameter order, so
        // callers must not rely on the parameter order matching the wire order.
        fields.add(domain);
        fields.add(deviceInfo);
        build();
    }
}
