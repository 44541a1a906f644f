/*
 * Fixed lookup from a widget id (2 to 15) to the slot numbers that widget uses, filled once when
 * the class loads. Several widgets share slots; for example, slot 4 belongs to both widget 2 and
 * widget 3.
 */
package com.evvevik.imagechart.param;

import java.util.HashMap;

public class WidgetSlotMap {
    /**
     * Keys are Byte, so a lookup needs a byte key: slotsByWidget.get(2) boxes to Integer and
     * returns null. Ids outside 2–15 also return null. The map and its arrays are public and
     * mutable.
     */
    public static final HashMap<Byte, byte[]> slotsByWidget = new HashMap<Byte, byte[]>();

    static {
        slotsByWidget.put((byte) 2, new byte[] { 2, 3, 4 });
        slotsByWidget.put((byte) 3, new byte[] { 4, 5 });
        slotsByWidget.put((byte) 4, new byte[] { 6 });
        slotsByWidget.put((byte) 5, new byte[] { 7, 8 });
        slotsByWidget.put((byte) 6, new byte[] { 8 });
        slotsByWidget.put((byte) 7, new byte[] { 7, 8 });
        slotsByWidget.put((byte) 8, new byte[] { 7, 8 });
        slotsByWidget.put((byte) 9, new byte[] { 9 });
        slotsByWidget.put((byte) 10, new byte[] { 9 });
        slotsByWidget.put((byte) 11, new byte[] { 9, 10 });
        slotsByWidget.put((byte) 12, new byte[] { 9, 10 });
        slotsByWidget.put((byte) 13, new byte[] { 9, 10, 11 });
        slotsByWidget.put((byte) 14, new byte[] { 10, 11 });
        slotsByWidget.put((byte) 15, new byte[] { 10, 11 });
    }
}
