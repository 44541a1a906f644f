/*
 * Draws a horizontal bar split into colored segments, one for each order book level, with each
 * segment's width proportional to that level's volume. setDepth stores the latest bid-side or
 * ask-side QuoteMessage, and setLevels chooses five or ten levels; both invalidate the view. On
 * each draw, onDraw totals the volume of both sides, turns the view width into pixels per unit of
 * volume, and lays the bid segments and then the ask segments from left to right. A shared static
 * lock guards the depth fields and level count between the update calls and drawing, and nothing
 * is drawn until setSize has given a non-negative width and height.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evvevik.marketdata.model.TimedValue;
import com.evvevik.net.packets.QuoteMessage;

public class BidAskRatioView extends View {

	/**
	 * Ten shades from lightest to darkest, indexed by level number, so deeper levels get darker
	 * colors in ten-level mode.
	 */
	private static final int[] askColors = new int[] {
		Color.parseColor("#CAEBFC"),
		Color.parseColor("#B6E4FC"),
		Color.parseColor("#A2DEFC"),
		Color.parseColor("#8DD7FC"),
		Color.parseColor("#7AD1FC"),
		Color.parseColor("#65CAFC"),
		Color.parseColor("#51C3FC"),
		Color.parseColor("#3DC3FC"),
		Color.parseColor("#29B6FC"),
		Color.parseColor("#15AFFC")};
	
	private static final int[] bidColors = new int[] {
		Color.parseColor("#FDD2CD"),
		Color.parseColor("#FDBBB9"),
		Color.parseColor("#FDA4A5"),
		Color.parseColor("#FD8D91"),
		Color.parseColor("#FD767D"),
		Color.parseColor("#FD5F69"),
		Color.parseColor("#FD4855"),
		Color.parseColor("#FD3141"),
		Color.parseColor("#FD1A2D"),
		Color.parseColor("#FD0319")};
	
	/**
	 * Five-level palette built from shades 0, 3, 5, 7 and 9 of the ten-shade array, so the
	 * five-level bar still runs from lightest to darkest.
	 */
	private static final int[] askLevelColors = new int[] {
		askColors[0], askColors[3], askColors[5], askColors[7], askColors[9]};
	
	private static final int[] bidLevelColors = new int[] {
		bidColors[0], bidColors[3], bidColors[5], bidColors[7], bidColors[9]};
	
	/**
	 * Static, so every instance of this view synchronizes on the same monitor.
	 */
	private static final Object lock = new Object();
	private Paint paint = null;
	private int levelCount = 5;
	private QuoteMessage bidDepth = null;
	private QuoteMessage askDepth = null;
	/**
	 * The value -1 means the size has not been set yet, and onDraw returns without drawing while
	 * either dimension is negative.
	 */
	private int width = -1;
	private int height = -1;
	/**
	 * These are scratch values recomputed on every draw; offset is the x-coordinate where the next
	 * segment's left edge goes.
	 */
	private long totalVolume = 0;
	private float scale =0;
	private float offset = 0;

    /**
     * The width and height arguments are not stored here, so setSize must supply the drawing size.
     */
    public BidAskRatioView(Context context, int width, int height) {
    	this(context, null, 0);
	}
    
    public BidAskRatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BidAskRatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.setDrawingCacheEnabled(true);
    }
    
    /**
     * With both sides dropped, the next onDraw fills the whole view with white.
     */
    public void clear() {
    	synchronized (lock) {
    		askDepth = null;
    		bidDepth = null;
    		invalidate();
		}
    }
    
    /**
     * This does not invalidate the view, so the new size takes effect only on the next draw.
     */
    public void setSize(int width, int height) {
    	this.width = width;
    	this.height = height;
    }

    public void setLevels(boolean topTenLevels) {
    	synchronized (lock) {
	    	totalVolume = 0;
			offset = 0;
			levelCount = topTenLevels ? 10 : 5;
			invalidate();
    	}
    }
    
    /**
     * quote.isBid() decides which side is replaced, and the other side keeps its last message, so
     * the bar can combine a new bid with an older ask.
     */
    public void setDepth(boolean topTenLevels, QuoteMessage quote) {
		synchronized (lock) {
	    	totalVolume = 0;
			offset = 0;
			levelCount = topTenLevels ? 10 : 5;
			if (quote.isBid())
				bidDepth = quote;
			else
				askDepth = quote;
			invalidate();
		}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        synchronized (lock) {
        	
        	if (width < 0 || height < 0)
        		return;
	        if (bidDepth == null && askDepth == null) {
	        	canvas.drawColor(Color.WHITE);
	        	return;
	        }
	        // Sums the first levelCount entries of both sides and counts negative values as zero.
	        // For example, bids of 100 and 200 and an ask of 300 give a total of 600 in five-level
	        // mode.
	        totalVolume = 0;
	        offset = 0;
	        if (bidDepth != null && bidDepth.getQueueEntries() != null) {
		        int bidSize = bidDepth.getQueueEntries().size();
		        for (int iter = 0; iter < levelCount; iter++) {
			        if (iter < bidSize) {
			        	TimedValue record = (TimedValue) bidDepth.getQueueEntries().get(iter);
			        	totalVolume += record.getTimestamp() >= 0 ? record.getTimestamp() : 0;
			        }
		        }
	        }
	        if (askDepth != null && askDepth.getQueueEntries() != null) {
		        int askSize = askDepth.getQueueEntries().size();
		        for (int iter = 0; iter < levelCount; iter++) {
			        if (iter < askSize) {
			        	TimedValue record = (TimedValue) askDepth.getQueueEntries().get(iter);
			        	totalVolume += record.getTimestamp() >= 0 ? record.getTimestamp() : 0;
			        }
		        }
	        }
	        // Pixels per unit of volume, so that all shown levels together span the view width
	        scale = (float)width / totalVolume;
	        // Bid levels are drawn deepest first, from index levelCount-1 down to 0, so the best
	        // bid sits next to the ask side. With width 600 and the volumes above, the scale is 1:
	        // the 200 bid covers 0–200, the 100 bid covers 200–300, and the 300 ask then covers
	        // 300–600.
	        if (bidDepth != null && bidDepth.getQueueEntries() != null) {
		        // More than five levels selects the ten-shade palette; otherwise the five-shade
		        // palette is used, indexed by the same level number.
		        if (levelCount > 5) {
			        int bidSize = bidDepth.getQueueEntries().size();
			        for (int iter = 1; iter <= levelCount; iter++) {
				        // Indices past the end of the list are skipped, so a message with fewer
				        // entries than levelCount draws fewer segments.
				        if (levelCount - iter < bidSize) {
				        	TimedValue record = (TimedValue) bidDepth.getQueueEntries().get(levelCount - iter);
				        	paint.setColor(askColors[levelCount - iter]);
				        	// The compound assignment runs after the left-edge argument is read,
				        	// so each rectangle starts where the previous one ended and also moves
				        	// offset forward for the next one.
				        	canvas.drawRect(offset, 0, offset += (record.getTimestamp() * scale), height, paint);
				        }
			        }
		        }
		        else {
			        int bidSize = bidDepth.getQueueEntries().size();
			        for (int iter = 1; iter <= levelCount; iter++) {
				        if (levelCount - iter < bidSize) {
				        	TimedValue record = (TimedValue) bidDepth.getQueueEntries().get(levelCount - iter);
				        	paint.setColor(askLevelColors[levelCount - iter]);
				        	canvas.drawRect(offset, 0, offset += (record.getTimestamp() * scale), height, paint);
				        }
			        }
		        }
	        }
	        // Ask levels are drawn best first, starting where the bid segments stopped.
	        if (askDepth != null && askDepth.getQueueEntries() != null) {
		        if (levelCount > 5) {
			        int askSize = askDepth.getQueueEntries().size();
			        for (int iter = 0; iter < levelCount; iter++) {
				        if (iter < askSize) {
				        	TimedValue record = (TimedValue) askDepth.getQueueEntries().get(iter);
				        	paint.setColor(bidColors[iter]);
				        	canvas.drawRect(offset, 0, offset += (record.getTimestamp() * scale), height, paint);
				        }
			        }
		        }
		        else {
			        int askSize = askDepth.getQueueEntries().size();
			        for (int iter = 0; iter < levelCount; iter++) {
				        if (iter < askSize) {
				        	TimedValue record = (TimedValue) askDepth.getQueueEntries().get(iter);
				        	paint.setColor(bidLevelColors[iter]);
				        	canvas.drawRect(offset, 0, offset += (record.getTimestamp() * scale), height, paint);
				        }
			        }
		        }
	        }
		}
    }
    
    @Override
    protected void onFocusChanged (boolean gainFocus, int direction, Rect previouslyFocusedRect ) {
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
