/*
 * Lets a ViewPager sit inside a scrolling list row by sizing itself to its tallest attached page
 * and by keeping its ancestors from taking its touches.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that lives in a list row: it is as tall as its tallest page, and keeps the list from
 * taking its horizontal swipes.
 */
public class ViewPagerForListWidget extends ViewPager {

	public ViewPagerForListWidget(Context context) {
		super(context);
	}

	public ViewPagerForListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height from the parent is kept. Otherwise each attached child is measured with
		// unbounded height and the tallest wins, e.g. pages of 120 and 200 px give an exact 200.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sent on every intercepted event, so the parent chain never takes over a gesture that
		// starts here.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
