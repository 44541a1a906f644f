package com.evvevik.bcm.stocktrading;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's built-in ShadowTabHost fakes TabHost (it keeps a list of specs and never
 * shows or hides a tab's content), so every tab's content would show at once. This shadow, with
 * {@link Spec} for TabHost.TabSpec, implements nothing, so the platform's own TabHost code runs as
 * on a phone. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowPlatformTabHost extends ShadowViewGroup {

	/** Lets the platform's TabHost.TabSpec run, in place of Robolectric's ShadowTabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
