/*
 * Declares page-selection, scroll and scroll-state callbacks with pager-style parameters, plus one
 * for when the pager is destroyed.
 */
package com.lanvorix.mountainresort.listeners;

public interface GeneralViewPagerListener {
	public void onPageSelected(int position);
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels);
	public void onPageScrollStateChanged(int state);
	public void onDestroyViewPager();
}
