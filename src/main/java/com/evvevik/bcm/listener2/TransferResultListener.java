/*
 * One-method callback receiving an OrderResponse through onStatusEvent; lambda-compatible.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.message.response.OrderResponse;

public interface TransferResultListener {

    void onStatusEvent(OrderResponse symbolResponse);
}
