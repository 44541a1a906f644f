/*
 * One-method callback receiving a java.util.Calendar through onDate; lambda-compatible.
 */
package com.evvevik.bcm.listener2;

import java.util.Calendar;

public interface CalendarListener {

    void onDate(Calendar symbolResponse);
}
