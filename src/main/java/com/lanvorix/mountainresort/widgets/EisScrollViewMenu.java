package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EisScrollViewMenu extends ScrollView {
	/**
	 * Scrolling starts disabled and stays off until setScrollingEnabled(true) is called.
	 */
	private boolean mScrollable = false;

	public EisScrollViewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EisScrollViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EisScrollViewMenu(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

	}

	public boolean isScrollable() {
		return mScrollable;
	}

	/**
	 * While disabled, the menu never intercepts, so children get every touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Don't do anything with intercepted touch events if
		// we are not scrollable
		if (!mScrollable)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	/**
	 * While disabled, every event returns false and passes to views below. While enabled, every
	 * event reaches ScrollView.onTouchEvent, so a drag scrolls the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return mScrollable ? super.onTouchEvent(ev) : mScrollable;
		default:
			return mScrollable ? super.onTouchEvent(ev) : mScrollable;
		}
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

}
