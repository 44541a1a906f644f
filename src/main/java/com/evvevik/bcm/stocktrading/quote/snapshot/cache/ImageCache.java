/*
 * Process-wide store for per-stock-code bitmaps in three sizes and for the latest NewsEvent per
 * code, reached only through the static singleton. Each of the four maps has its own lock, so work
 * on one size never blocks another. Storing a bitmap under a code that already has one recycles
 * the old bitmap before the new one takes its place.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.cache;

import android.graphics.Bitmap;

import com.evvevik.client.request.event.NewsEvent;

import java.util.HashMap;

public class ImageCache {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final ImageCache instance = new ImageCache();
	private HashMap<String, Bitmap> smallBitmaps = null;
	private HashMap<String, Bitmap> mediumBitmaps = null;
	private HashMap<String, Bitmap> largeBitmaps = null;
	private HashMap<String, NewsEvent> quotes = null;
	/**
	 * One lock per map; each public method holds exactly the lock of the map it touches.
	 */
	private final Object smallLock;
	private final Object mediumLock;
	private final Object quoteLock;
	private final Object largeLock;
	
	private ImageCache() {
		smallBitmaps = new HashMap<String, Bitmap>();
		mediumBitmaps = new HashMap<String, Bitmap>();
		largeBitmaps = new HashMap<String, Bitmap>();
		quotes = new HashMap<String, NewsEvent>();
		smallLock = new Object();
		mediumLock = new Object();
		quoteLock = new Object();
		largeLock = new Object();
	}

	public static final ImageCache getInstance() {
		return instance;
	}
	
	/**
	 * Callers must already hold smallLock; the same applies to the medium and large helpers with
	 * their own locks. The removed bitmap is recycled, so anything still holding a reference to it
	 * can no longer draw it.
	 */
	private void recycleSmall(String stockCode) {
		if (smallBitmaps.get(stockCode) != null) {
			smallBitmaps.remove(stockCode).recycle();
		}
	}
	
	private void recycleMedium(String stockCode) {
		if (mediumBitmaps.get(stockCode) != null) {
			mediumBitmaps.remove(stockCode).recycle();
		}
	}
	
	private void recycleLarge(String stockCode) {
		if (largeBitmaps.get(stockCode) != null) {
			largeBitmaps.remove(stockCode).recycle();
		}
	}
	
	/**
	 * Returns null when no quote was stored for the code, or after clearQuotes.
	 */
	public NewsEvent getQuote(String stockCode) {
		synchronized(quoteLock) {
			return quotes.get(stockCode);
		}
	}
	
	public void putSmallBitmap(String stockCode, Bitmap image) {
		synchronized(smallLock) {
			recycleSmall(stockCode);
			smallBitmaps.put(stockCode, image);
		}
	}
	
	public void putQuote(String stockCode, NewsEvent quote) {
		synchronized(quoteLock) {
			quotes.put(stockCode, quote);
		}
	}
	
	public Bitmap getSmallBitmap(String stockCode) {
		synchronized(smallLock) {
			return smallBitmaps.get(stockCode);
		}
	}
	
	public void clearQuotes() {
		synchronized(quoteLock) {
			quotes.clear();
		}
	}
	
	public void putMediumBitmap(String stockCode, Bitmap image) {
		synchronized(mediumLock) {
			recycleMedium(stockCode);
			mediumBitmaps.put(stockCode, image);
		}
	}

	public Bitmap getMediumBitmap(String stockCode) {
		synchronized(mediumLock) {
			return mediumBitmaps.get(stockCode);
		}
	}
	
	public void putLargeBitmap(String stockCode, Bitmap image) {
		synchronized(largeLock) {
			recycleLarge(stockCode);
			largeBitmaps.put(stockCode, image);
		}
	}

	public Bitmap getLargeBitmap(String stockCode) {
		synchronized(largeLock) {
			return largeBitmaps.get(stockCode);
		}
	}
}
