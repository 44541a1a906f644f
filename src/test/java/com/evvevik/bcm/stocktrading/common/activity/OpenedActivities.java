package com.evvevik.bcm.stocktrading.common.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The activities a test opens as the app would, closed again after it, so their listeners do not outlive it. */
abstract class OpenedActivities {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Starts an activity as the app would; closed again by closeOpened. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	protected void closeOpened() {
		for (ActivityController<?> controller : opened) {
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		}
		opened.clear();
	}
}
