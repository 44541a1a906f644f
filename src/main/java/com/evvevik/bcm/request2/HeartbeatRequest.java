/*
 * Builds message 4802 with no fields, calling build() straight away.
 */
package com.evvevik.bcm.request2;

import com.evvevik.bcm.message2.OutgoingRequest;

public class HeartbeatRequest extends OutgoingRequest {

    public HeartbeatRequest() {
        super((short) 4802);
        build();
    }
}
