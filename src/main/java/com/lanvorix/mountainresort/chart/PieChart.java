/*
 * Draws a dataset as a pie with one slice per sample, each slice sweeping its share of the total
 * times 360 degrees. Slices run clockwise from 0 degrees, the 3 o'clock position. The pie sits in
 * a size by size square at the top left, size being the smaller of width and height, inset by a
 * tenth on each side. onDraw scales every sweep by the inherited progress, and a tap is mapped
 * back to a slice by sliceAt, using the same angles, then pulled outward.
 */
package com.lanvorix.mountainresort.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A pie chart of a dataset, one slice per sample, drawn in the box (px, py, w, h) of its
 * container. replayAnimation sweeps the slices in; a tap on a slice moves it out of the pie, a
 * long press asks the parent to switch chart.
 */
public class PieChart extends AnimatedChart {
	private static final int[] COLORS = { Color.rgb(0, 160, 230), Color.rgb(230, 120, 0), Color.rgb(40, 170, 80), Color.rgb(200, 50, 50),
			Color.rgb(150, 90, 200), Color.rgb(230, 200, 40), Color.rgb(90, 90, 90) };
	private final PieChartDataset data;
	/**
	 * Side of the square the pie is laid out in.
	 */
	private final int size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 when no slice is pulled out.
	 */
	private int inflated = -1;
	private final GestureDetector gestures;

	public PieChart(final LineChart.LineChartParent parent, int px, int py, int w, int h, PieChartDataset data) {
		super(parent.getContext(), px, py, w, h);
		this.data = data;
		this.size = Math.min(w, h);
		gestures = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap outside the pie yields -1, which puts every slice back in place.
				inflateItem(sliceAt(e.getX(), e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				parent.changeChart();
			}
		});
	}

	/** Moves slice i out of the pie; -1 puts every slice back. */
	public void inflateItem(int i) {
		inflated = i;
		invalidate();
	}

	public int getInflatedItem() {
		return inflated;
	}

	/** The slice under (x, y), or -1 outside the pie. */
	public int sliceAt(float x, float y) {
		// The centre is (r, r) with r = size / 2. The hit circle is therefore larger than the
		// drawn pie, which is inset by size / 10, so a tap on that padding ring still picks a
		// slice.
		float r = size / 2f;
		double dx = x - r, dy = y - r;
		if (dx * dx + dy * dy > r * r) {
			return -1;
		}
		// With screen y pointing down, atan2 gives -180 to 180 degrees clockwise, matching
		// drawArc's angles; adding 360 and taking the remainder maps the result into 0 up to 360.
		// A tap straight below the centre gives 90.
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
		double start = 0;
		for (int i = 0; i < data.size(); i++) {
			double sweep = data.share(i) * 360;
			// With shares 0.25 and 0.75, slice 0 covers 0 up to 90 degrees and slice 1 covers 90
			// up to 360. When every share is 0 no slice matches, and the result is -1.
			if (angle >= start && angle < start + sweep) {
				return i;
			}
			start += sweep;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float start = 0;
		int pad = size / 10;
		for (int i = 0; i < data.size(); i++) {
			float sweep = (float) (data.share(i) * 360 * progress);
			// The pulled-out slice moves half the padding along its middle angle, so it stays
			// inside the square.
			float shift = i == inflated ? pad / 2f : 0;
			double middle = Math.toRadians(start + sweep / 2);
			RectF box = new RectF(pad, pad, size - pad, size - pad);
			box.offset((float) (Math.cos(middle) * shift), (float) (Math.sin(middle) * shift));
			// Colours repeat after seven slices.
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(box, start, sweep, true, paint);
			start += sweep;
		}
	}
}
