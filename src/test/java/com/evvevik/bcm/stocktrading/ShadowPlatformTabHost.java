package com.evvevik.bcm.stocktrading;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part for TabHost under Robolectric: Robolectric's own ShadowTabHost keeps the tabs in a
 * list and never hides the content of the tabs that are not current, so every page of a tabbed
 * screen is laid out and drawn at once. This shadow has no methods of its own, so the platform's
 * TabHost code runs as on a device (only the current tab's content is visible); likewise
 * {@link TabSpec} for TabHost.TabSpec, whose Robolectric shadow keeps the content away from it.
 */
@Implements(TabHost.class)
public class ShadowPlatformTabHost extends ShadowViewGroup {

	/** Lets the platform's TabHost.TabSpec code run. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpec {
	}
}
