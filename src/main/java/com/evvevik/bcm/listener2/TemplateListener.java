/*
 * One-method callback receiving a StatusRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.StatusRecord;

public interface TemplateListener {


    void onTemplate(StatusRecord symbolResponse);
}
