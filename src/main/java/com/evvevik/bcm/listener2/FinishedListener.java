/*
 * Argument-free completion callback; a lambda or method reference can implement it.
 */
package com.evvevik.bcm.listener2;

public interface FinishedListener {

    void onFinished();
}
