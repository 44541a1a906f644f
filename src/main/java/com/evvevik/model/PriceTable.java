/*
 * Ordered tiers, each a lower price bound with its tick size, looked up after rounding the price
 * to three decimals through a US-format string (1.23456 becomes 1.235). The scans assume ascending
 * bounds, and addTier only appends in call order.
 */
package com.evvevik.model;

import java.util.ArrayList;
import java.util.Locale;

public class PriceTable {

	private class Tier {
		
		private float lowerBound = Float.NaN;
		private float tickSize = Float.NaN;
		
	}
	
	private String code = null;
	private ArrayList<Tier> tiers = null;
	
	public PriceTable() {
		tiers = new ArrayList<Tier>();
	}
	
	/**
	 * With bounds 0.01, 0.25, 0.5: upward takes the first bound at or above the price, so 0.25
	 * gives the 0.25 tier's tick. Downward takes the first bound strictly above the price, so 0.25
	 * gives the 0.5 tier's tick. The result is -1 when no tier fits, NaN included.
	 */
	public synchronized float findTickSize(float price, boolean upward) {
		
		float floatPrice = Float.valueOf(String.format(Locale.US, "%.3f", price));
		
		if ((tiers != null) && (tiers.size() > 0)) {
			
			int size = tiers.size();
			
			if (upward) {
				
				if (floatPrice > tiers.get(0).lowerBound) {
					for (int i = 0; i < size; i++) {
						if (floatPrice <= tiers.get(i).lowerBound) {
							return tiers.get(i).tickSize;
						}
					}
					
				} else {
					return -1;
				}
				
			} else {
				
				if (floatPrice < tiers.get(size - 1).lowerBound) {
					for (int j = 0; j < size; j++) {
						if (floatPrice < tiers.get(j).lowerBound) {
							return tiers.get(j).tickSize;
						}
					}
					
				} else {
					return -1;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns a bound, not a tick size: the highest bound at or below the price, so 0.3 gives
	 * 0.25. Prices above the top bound or below the first give -1.
	 */
	public float getTickSize(float price) {
	
		float floatPrice = Float.valueOf(String.format(Locale.US, "%.3f", price));
			
		if ((tiers != null) && (tiers.size() > 0)) {
				
			int size = tiers.size();
				
			if (floatPrice > tiers.get(size - 1).lowerBound) {
				return -1;
				
			} else if (floatPrice == tiers.get(size - 1).lowerBound) {
				return tiers.get(size - 1).lowerBound;
					
			} else {
				
				for (int i = size - 1; i >= 0; i--) {					
					if (floatPrice >= tiers.get(i).lowerBound) {
						return tiers.get(i).lowerBound;
					}					
				}
				
				return -1;
			}
		}
		
		return -1;
	}

	public synchronized void addTier(float lowerBound, float tickSize) {
		Tier tier = new Tier();
		tier.lowerBound = lowerBound;
		tier.tickSize = tickSize;
		tiers.add(tier);
	}
	
}
