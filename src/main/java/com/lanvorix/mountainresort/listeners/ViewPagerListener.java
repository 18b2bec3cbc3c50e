/*
 * Declares the same four pager callbacks as GeneralViewPagerListener: selection, scrolling, scroll
 * state and pager teardown.
 */
package com.lanvorix.mountainresort.listeners;

public interface ViewPagerListener {
	public void onPageSelected(int position);
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels);
	public void onPageScrollStateChanged(int state);
	public void onDestroyViewPager();
}
