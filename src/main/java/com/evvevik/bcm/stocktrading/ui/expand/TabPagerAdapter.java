/*
 * Serves two or three fixed, prebuilt page views to a ViewPager. Each page object is the view
 * itself: instantiateItem adds it to the pager and returns it, isViewFromObject compares by
 * identity, and destroyItem removes the same view. The two-view constructor leaves the middle slot
 * empty and maps position 1 to the third view.
 */
package com.evvevik.bcm.stocktrading.ui.expand;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class TabPagerAdapter extends PagerAdapter {

	private View firstPage = null;
	private View secondPage = null;
	private View thirdPage = null;
	
	/**
	 * Set to 2 or 3 by the constructor; it selects the position-to-view mapping used in
	 * instantiateItem and destroyItem.
	 */
	private int pageCount = 0;
	
	public TabPagerAdapter(View firstPage, View thirdPage) {
		super();
		this.firstPage = firstPage;
		this.secondPage = null;
		this.thirdPage = thirdPage;
		this.pageCount = 2;
	}
	
	public TabPagerAdapter(View firstPage, View secondPage, View thirdPage) {
		super();
		this.firstPage = firstPage;
		this.secondPage = secondPage;
		this.thirdPage = thirdPage;
		this.pageCount = 3;
	}

	@Override
	public int getCount() {
		return this.pageCount;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		if (this.pageCount > 2) {
			switch (position) {
			case 0:
				((ViewPager) container).addView(this.firstPage, 0);
				return this.firstPage;
			case 1:
				((ViewPager) container).addView(this.secondPage, 0);
				return this.secondPage;
			case 2:
				((ViewPager) container).addView(this.thirdPage, 0);
				return this.thirdPage;
			default:
				return null;
			}
		} else {
			// Two-page mode skips secondPage: position 0 is firstPage and position 1 is thirdPage.
			switch (position) {
			case 0:
				((ViewPager) container).addView(this.firstPage, 0);
				return this.firstPage;
			case 1:
				((ViewPager) container).addView(this.thirdPage, 0);
				return this.thirdPage;
			default:
				return null;
			}
		}
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		if (this.pageCount > 2) {
			switch (position) {
			case 0:
				((ViewPager) container).removeView(this.firstPage);
				break;
			case 1:
				((ViewPager) container).removeView(this.secondPage);
				break;
			case 2:
				((ViewPager) container).removeView(this.thirdPage);
				break;
			default:
				break;
			}
		} else {
			// Uses the same two-page mapping as instantiateItem, so position 1 removes thirdPage.
			switch (position) {
			case 0:
				((ViewPager) container).removeView(this.firstPage);
				break;
			case 1:
				((ViewPager) container).removeView(this.thirdPage);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState below ignores its input.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}
}
