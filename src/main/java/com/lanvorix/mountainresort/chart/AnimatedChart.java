/*
 * Base for chart views that draw their content scaled by a progress value. The constructor sets a
 * fixed margin-and-size box for a RelativeLayout parent. replayAnimation moves progress from 0 to
 * 1 over 600 ms and redraws on every frame.
 */
package com.lanvorix.mountainresort.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A chart that draws itself at a progress from 0 to 1; replayAnimation runs that progress again.
 */
abstract class AnimatedChart extends View {
	/**
	 * Starts at 1, so a chart shows fully drawn until replayAnimation is called.
	 */
	protected float progress = 1f;

	/** Placed in the box (px, py, w, h) of its RelativeLayout container. */
	AnimatedChart(Context context, int px, int py, int w, int h) {
		super(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = px;
		params.topMargin = py;
		setLayoutParams(params);
	}

	public void replayAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(600);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				// Subclasses read progress in onDraw, and invalidate schedules that redraw.
				progress = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}
}
