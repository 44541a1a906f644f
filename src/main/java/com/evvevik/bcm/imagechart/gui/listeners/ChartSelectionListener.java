/*
 * Callback reporting a stock code with a byte period, or a period alone.
 */
package com.evvevik.bcm.imagechart.gui.listeners;

public interface ChartSelectionListener {
    public void onIndexSelected(String stockCode, byte period);
    public void onTypeSelected(byte period);
}
