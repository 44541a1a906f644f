/*
 * Finds every match of a caller-supplied regex in the given text, wraps each match in a clickable
 * span and shows the result. setTextWithLinks drives findLinks and rebuilds the shared link list
 * on each call. A click passes the matched text to the listener set with
 * setOnTextLinkClickListener.
 */
package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.ui.listener.OnViewUpdatedListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkClickableTextView extends TextView {

	/**
	 * Holds one regex match: its span, its half-open range [start, end) and the matched text.
	 */
	class LinkInfo {
		LinkSpan span;
		int start;
		int end;
		CharSequence text;
	}

	public class LinkSpan extends ClickableSpan {
		private String url;

		public LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// Passes the raw matched text, so "#tag" reaches the listener exactly as written.
			linkListener.onViewUpdated(widget, url);
		}
	}

	private ArrayList<LinkInfo> links;
	private SpannableString linkText;
	private OnViewUpdatedListener linkListener;

	private Pattern mentionPattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
	private Pattern hashtagPattern = Pattern.compile("(#[a-zA-Z0-9_-]+)");
	private Pattern urlPattern = Pattern.compile(
			"([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])");

	public LinkClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		links = new ArrayList<LinkInfo>();
	}

	private final void findLinks(ArrayList<LinkInfo> links, Spannable text,
			Pattern pattern) {

		// Matcher matching the pattern
		Matcher m = pattern.matcher(text);

		// find() scans left to right without overlap, so "#[a-z]+" on "a #x #y" yields [2,4) and
		// [5,7).
		while (m.find()) {
			int start = m.start();
			int end = m.end();

			// Create a new LinkInfo object and insert information about
			// the newly found link
			LinkInfo info = new LinkInfo();
			info.text = text.subSequence(start, end);
			info.span = new LinkSpan(info.text.toString());
			info.start = start;
			info.end = end;

			// Add the new link info object to the list of links
			links.add(info);
		}
	}

	/**
	 * The pattern is compiled on every call, and an invalid regex throws PatternSyntaxException.
	 */
	public void setTextWithLinks(String text, String pattern) {
		linkText = new SpannableString(text);

		// Links found in a previous text do not belong to this one
		links.clear();

		// Find links
		findLinks(links, linkText, Pattern.compile(pattern));

		int linkCount = links.size();

		for (int i = 0; i < linkCount; i++) {
			LinkInfo info = links.get(i);
			// With exclusive ends, text inserted at a link's edges stays outside the span.
			linkText.setSpan(info.span, info.start, info.end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		setText(linkText);
	}

	public void setOnTextLinkClickListener(OnViewUpdatedListener listener) {
		linkListener = listener;
	}
}
