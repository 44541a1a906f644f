package com.evvevik.bcm.stocktrading.common.listener;

/**
 * Told when a reorder ends, so the screen can restore its sub menu and last page.
 */
public interface ReorderListener {

	void onSuccess();

}
