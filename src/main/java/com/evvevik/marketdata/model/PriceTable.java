/*
 * Tick-size table built from threshold and tick-size levels appended by addLevel and queried by
 * findFloorTick and findNextTick. The lookups give meaningful answers only when levels were added
 * in ascending threshold order, since they treat the first level as lowest and the last as
 * highest. Both lookups round the price to three decimals first and return -1 when no level
 * matches. The lookups and addLevel are synchronized on the table, so additions and lookups from
 * different threads do not interleave.
 */
package com.evvevik.marketdata.model;

import java.util.ArrayList;
import java.util.Locale;

public class PriceTable {

	private byte tableType =  -1;
	/**
	 * Levels in insertion order; created in the constructor, so never null afterwards.
	 */
	private ArrayList<PriceLevel> levels =  null;
	
	public PriceTable() {
		super();
		levels = new ArrayList<PriceLevel>();
	}
	
	// Rounds the price to three decimals and returns the highest level threshold not above it, or -1.
	public synchronized float findFloorTick(float price) {
		// Formatting with Locale.ROOT always uses a dot as decimal separator, so Float.valueOf can
		// parse the result; for example 10.12345 becomes 10.123 and 10.1236 becomes 10.124.
		price = Float.valueOf(String.format(Locale.ROOT, "%.3f", price));
		int level =  -1;
		float tick =  -1;
		if (levels != null) {
			// An empty table leaves level at 0 and falls through to the final -1.
			level = levels.size();
			if(level>0) {
				// A price above the last, highest threshold has no match and yields -1.
				if(price>levels.get(level-1).threshold) return -1;
				else if(price == levels.get(level-1).threshold){
					tick = (levels.get(level-1).threshold);
					return tick;
				}
				else{
					// Scans from the highest level down and returns the first threshold not above
					// the price; with thresholds 0, 1 and 10, price 5.5 gives 1, and a price below
					// the lowest threshold falls through to -1.
					for (int i = level - 1; i >= 0; i--) {
						if (price >= levels.get(i).threshold) {
							tick = (levels.get(i).threshold);
							return tick;
						}
					}

				}
			}
		}
		return -1;
	}

	// Returns the tick size of the level that the rounded price falls into for the given direction, or -1.
	public synchronized float findNextTick(float price, boolean goUp) {
		price = Float.valueOf(String.format(Locale.ROOT, "%.3f", price));
		int level =  -1;
		float tick =  -1;
		if (levels != null) {
			level = levels.size();
			if(level>0){
				if (goUp) {
					// Going up, a price at or below the first threshold yields -1.
					if (price <= levels.get(0).threshold) return -1;
					else if(price == levels.get(0).threshold){
						tick = levels.get(1).tickSize;
						return tick;
					}
					else {
						// Returns the tick size of the first level whose threshold is at or above
						// the price; with levels (0, 0.01), (1, 0.05), (10, 0.1), price 5.5 gives
						// 0.1 and price 1 gives 0.05.
						for (int i = 0; i < level; i++) {
							if (price <= levels.get(i).threshold) {
								tick = levels.get(i).tickSize;
								return tick;
							}
						}

					}
				} else {
					// Going down, a price at or above the last threshold yields -1.
					if(price>=levels.get(level-1).threshold) return -1;
					else if(price==levels.get(level-1).threshold) {
						tick = levels.get(level-1).tickSize;
						return tick;
					}
					else{
						// Returns the tick size of the first level whose threshold is strictly
						// above the price; with the same levels, price 0.5 gives 0.05 and price 1
						// gives 0.1, since 1 is not below threshold 1.
						for (int i = 0; i < level; i++) {
							if (price < levels.get(i).threshold) {
								tick = levels.get(i).tickSize;
								return tick;
							}
						}
					}
				}
			}
		}
		return -1;
	}

	public void setTableType(byte tableType) {
		this.tableType = tableType;
	}

	/**
	 * Appends without sorting or removing duplicates, so the order of calls fixes the order the
	 * lookups scan.
	 */
	public synchronized void addLevel(float threshold, float tickSize) {
		PriceLevel level = new PriceLevel();
		level.threshold = threshold;
		level.tickSize = tickSize;
		levels.add(level);
	}

	/**
	 * One table row pairing a threshold with its tick size; as a non-static inner class each
	 * instance also holds a reference to its PriceTable.
	 */
	private class PriceLevel {
		private float threshold =  Float.NaN;
		private float tickSize =  Float.NaN;
	}

}
