/*
 * Builds message 4805 whose only field is the user id held by the SessionConfig singleton.
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class DeviceInfoRequest extends OutgoingRequest {

    public DeviceInfoRequest() {
        super((short) 4805);
        fields.add(SessionConfig.getInstance().getUserId());
        build();
    }
}
