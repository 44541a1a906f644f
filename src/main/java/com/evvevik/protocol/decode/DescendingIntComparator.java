/*
 * Raw Comparator that orders Integer values from largest to smallest, so 3, 9, 1 sort as 9, 3, 1.
 */
package com.evvevik.protocol.decode;

import java.io.Serializable;
import java.util.Comparator;

public class DescendingIntComparator implements Serializable, Comparator {

	@Override
	public int compare(Object e1, Object e2) {
		// Casts both arguments, so a non-Integer element throws ClassCastException.
		return compareDescending((Integer) e1, (Integer) e2);
	}

	public int compareDescending(Integer o1, Integer o2) {
		// Reverses the natural order: -1 when o1 is larger, 1 when smaller, 0 when equal; a null
		// o1 or o2 throws NullPointerException from compareTo.
		return (((Integer) o1).compareTo((Integer) o2) > 0 ?
				-1 : (((Integer) o1).compareTo((Integer) o2) < 0 ? 1 : 0));
	}
	
}
