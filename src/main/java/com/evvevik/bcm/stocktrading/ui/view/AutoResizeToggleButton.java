package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ToggleButton;

/**
 * A {@link android.widget.TextView} that can automatically scale its text size
 * to fit within its bounds.
 */
public class AutoResizeToggleButton extends ToggleButton {
	/**
	 * Takes a Button because ToggleButton is one. Called after every resizeText pass that gets
	 * past its early return, even when the size did not change; sizes are in pixels.
	 */
	public interface OnResizeListener {
		public void onResize(final Button v, float oldTextSize, float newTextSize);
	}

	private OnResizeListener resizeListener;
	private boolean layoutPending = false;

	private float baseTextSize;
	private float maxTextSize = 0;
	/**
	 * Floor for the shrink loop, in pixels; text that still does not fit at this size is left at
	 * it.
	 */
	private float minTextSize = 5;
	private float lineSpacingMult = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private boolean addEllipsis = false;

	public AutoResizeToggleButton(final Context context) {
		this(context, null);
	}

	public AutoResizeToggleButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeToggleButton(final Context context, final AttributeSet attrs, final int defStyle) {
		// baseTextSize is read in pixels after the superclass has applied the attributes, and the
		// same size becomes the initial cap. Single line with no ellipsis keeps the text as one
		// run, so its whole bounds can be compared with the view.
		super(context, attrs, defStyle);
		baseTextSize = getTextSize();
		setEllipsize(null);
		setSingleLine(true);

		maxTextSize = baseTextSize;
	}

	/**
	 * "Measure" the height of the text as if it were going to be rendered.
	 *
	 * @return the height
	 */
	private int measureHeight(final CharSequence text, final TextPaint paint, int width, float textSize) {
		// measure the text with the passed values
		paint.setTextSize(textSize);
		// Bounds cover the drawn glyphs, not the full line height, so text without tall or
		// descending glyphs measures shorter.
		final Rect bounds = new Rect();
		paint.getTextBounds(text.toString(), 0, text.length(), bounds);
		return bounds.height();
	}

	/**
	 * "Measure" the width of the text as if it were going to be rendered.
	 *
	 * @return the width
	 */
	private int measureWidth(final CharSequence text, final TextPaint paint, int width, float textSize) {
		// measure the text with the passed values
		paint.setTextSize(textSize);
		final Rect bounds = new Rect();
		paint.getTextBounds(text.toString(), 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * Reset the text to the base text size
	 */
	public void resetTextSize() {
		// Skipped while baseTextSize is 0. Calls super so baseTextSize is not re-read, and it
		// replaces any cap given to setMaxTextSize.
		if (baseTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
			maxTextSize = baseTextSize;
		}
	}

	/**
	 * Resize text.
	 *
	 * @param width
	 *            The view's width, minus insets.
	 * @param height
	 *            The view's height, minus insets.
	 */
	public void resizeText(int width, int height) {
		// An early return leaves layoutPending as it was, so a pending resize is retried on the
		// next layout pass.
		final CharSequence text = getText();
		// Do not resize if the view does not have dimensions or if there is no
		// text or if the base text size is zero.
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || baseTextSize == 0)
			return;

		// Get the text view's paint object
		final TextPaint paint = getPaint();

		// Store the current text size
		final float oldTextSize = paint.getTextSize();

		// If there is a max text size set, use the lesser of that and the
		// default text size
		float targetTextSize = baseTextSize;
		if (maxTextSize > 0) {
			targetTextSize = Math.min(baseTextSize, maxTextSize);
		}

		// Get the current size of the text.
		int textHeight = measureHeight(text, paint, width, targetTextSize);
		int textWidth = measureWidth(text, paint, width, targetTextSize);

		// Until we either fit within our text view or we had reached our min
		// text size, incrementally try smaller sizes
		while (((textHeight > height) || (textWidth > width)) && (targetTextSize > minTextSize)) {
			// Steps down 1 px per pass, clamped to minTextSize: from 20 with a minimum of 5.5 it
			// tries 19, 18 ... 6, then 5.5 and stops.
			targetTextSize = Math.max(targetTextSize - 1, minTextSize);
			textHeight = measureHeight(text, paint, width, targetTextSize);
			textWidth = measureWidth(text, paint, width, targetTextSize);
		}

		// Apply the size and re-apply the recorded line spacing
		paint.setTextSize(targetTextSize);
		// Only the paint size changes, so baseTextSize keeps the requested size and every pass
		// starts from it again.
		setLineSpacing(lineSpacingExtra, lineSpacingMult);

		// Notify the listener if registered
		if (resizeListener != null) {
			resizeListener.onResize(this, oldTextSize, targetTextSize);
		}

		// Reset force resize flag
		layoutPending = false;
	}

	/**
	 * Uses the current size; before the first layout that is 0, so resizeText returns early and
	 * onLayout does the work.
	 */
	public void fitToView() {
		// Get the height and width of the view
		int height = getHeight() - getPaddingBottom() - getPaddingTop();

		// Resize the text
		resizeText(getWidth() - getPaddingLeft() - getPaddingRight(), height);
	}

	public boolean getAddEllipsis() {
		return addEllipsis;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Respond to layout changes or a pending resize.
		if (changed || layoutPending) {
			// Compound padding also takes out the space used by compound drawables.
			final int availableWidth = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			final int availableHeight = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();

			// Resize the text
			resizeText(availableWidth, availableHeight);
		}

		// The text size is set before the superclass lays out.
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Only sets a flag; the resize happens in the next onLayout, which gets the new bounds.
		if (w != oldw || h != oldh) {
			// Set flag to resize the text on a layout pass
			layoutPending = true;
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// We want to handle a text change as if it is a resize (instead
		// of instantly resizing) so that it is similar to a change in size so
		// that the effect is consistent.
		layoutPending = true;
		// Restores the base size so shorter text can grow back before the next layout shrinks it.
		resetTextSize();
	}

	public void setAddEllipsis(boolean addEllipsis) {
		this.addEllipsis = addEllipsis;
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		// Record line spacing
		lineSpacingMult = mult;
		lineSpacingExtra = add;
		super.setLineSpacing(add, mult);
	}

	/**
	 * A value of 0 or less lifts the cap in resizeText; the next text change resets it to
	 * baseTextSize.
	 */
	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
		invalidate();
	}

	public void setOnResizeListener(final OnResizeListener listener) {
		resizeListener = listener;
	}

	/**
	 * An overload, not an override: only calls with a String get the immediate fit.
	 */
	public void setText(String text) {
		super.setText(text);
		layoutPending = true;
		fitToView();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		// getTextSize returns pixels whatever unit was given, so baseTextSize is always in pixels.
		baseTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		baseTextSize = getTextSize();
	}
}
