/*
 * Draws a dataset as a polyline of circled points over two axes, inside a chartWidth by
 * chartHeight box with a 40 px margin. pointAt maps each sample to pixels: x spreads times
 * linearly from the first sample to the last across the width, and y scales values from 0 to the
 * dataset maximum up the height. onDraw moves each point from a start position toward that target
 * by the inherited progress, which is how replayAnimation makes the line grow. Touches pass
 * through a GestureDetector, and taps are matched to the point nearest in x before the parent is
 * called.
 */
package com.lanvorix.mountainresort.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A line chart of a dataset, drawn in the box (px, py, w, h) of its container, with the units on
 * the axes. replayAnimation grows the line from the point to expand from, or from the x axis.
 * A tap on a point reports it, a double tap reports it as a LinePoint, a long press asks the
 * parent to switch chart.
 */
public class LineChart extends AnimatedChart {

	/**
	 * Callbacks the host implements; the host also supplies the Context the view is built with.
	 */
	public interface LineChartParent {
		Context getContext();

		void LineChartItemClicked(int pointIndex);

		void LineChartItemDoubleClicked(LinePoint where);

		void changeChart();
	}

	/** A drawn point: its index in the dataset and where it stands on the view. */
	public static class LinePoint {
		private final int index;
		private final Point location;

		public LinePoint(int index, Point location) {
			this.index = index;
			this.location = location;
		}

		public int getIndex() {
			return index;
		}

		public Point getLocation() {
			return location;
		}
	}

	/**
	 * Only the first colour is used, set on linePaint in the constructor.
	 */
	private static final int[] SERIES_COLORS = { Color.rgb(0, 160, 230), Color.rgb(230, 120, 0) };
	private final String[] series;
	private final LineChartParent parent;
	private final LineChartDataset data;
	private final int chartWidth, chartHeight;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String unitX = "", unitY = "";
	/**
	 * When this is null, each point rises from the x axis straight below it.
	 */
	private Point expandFrom;
	/**
	 * Index of the point drawn with the larger circle; -1 matches no point.
	 */
	private int inflated = -1;
	private final GestureDetector gestures;

	public LineChart(String[] series, LineChartParent parent, int px, int py, int w, int h, LineChartDataset data) {
		super(parent.getContext(), px, py, w, h);
		this.series = series;
		this.parent = parent;
		this.data = data;
		this.chartWidth = w;
		this.chartHeight = h;
		linePaint.setStrokeWidth(4);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(SERIES_COLORS[0]);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setStrokeWidth(2);
		axisPaint.setTextSize(24);
		gestures = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector follow the rest of the gesture; without
				// it no tap or long press would be reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int i = pointNear(e.getX());
				if (i >= 0) {
					LineChart.this.parent.LineChartItemClicked(i);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int i = pointNear(e.getX());
				if (i >= 0) {
					LineChart.this.parent.LineChartItemDoubleClicked(new LinePoint(i, pointAt(i)));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				LineChart.this.parent.changeChart();
			}
		});
	}

	public void setUnitOfMeasureX(String unit) {
		unitX = unit;
	}

	public void setUnitOfMeasureY(String unit) {
		unitY = unit;
	}

	public String getUnitOfMeasureX() {
		return unitX;
	}

	public String getUnitOfMeasureY() {
		return unitY;
	}

	public void setPointToExpandFrom(Point p) {
		expandFrom = p;
	}

	/** Marks point i larger than the others. */
	public void inflatePoint(int i) {
		inflated = i;
		invalidate();
	}

	/** Where point i stands on the view once the animation has ended. */
	public Point pointAt(int i) {
		int margin = 40;
		// The dataset needs at least one point, because the first and last times are read
		// unchecked. Times are taken to be in ascending order, as LineChartDataset sorts them.
		double maxTime = data.times.get(data.size() - 1), minTime = data.times.get(0);
		double maxValue = data.maxValue();
		// With width 400 and times 0, 50 and 100, the sample at time 50 lands at x = 40 + 0.5 *
		// 320 = 200. With a single point, or with all times equal, every point sits on the y axis
		// at x = 40.
		int x = margin + (int) (data.size() == 1 || maxTime == minTime ? 0 : (data.times.get(i) - minTime) / (maxTime - minTime) * (chartWidth - 2 * margin));
		// Screen y grows downward, so larger values sit higher: with height 300 and maximum 10,
		// value 5 gives y = 300 - 40 - 0.5 * 220 = 150. With a maximum of 0, every point lies on
		// the x axis.
		int y = chartHeight - margin - (int) (maxValue == 0 ? 0 : data.values.get(i) / maxValue * (chartHeight - 2 * margin));
		return new Point(x, y);
	}

	/**
	 * Returns the index whose final x is closest to the touch, or -1 only when the dataset is
	 * empty. The touch's y is ignored, and on a tie the earlier point wins.
	 */
	private int pointNear(float x) {
		int best = -1;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < data.size(); i++) {
			float d = Math.abs(pointAt(i).x - x);
			if (d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int margin = 40;
		// The x axis runs along the bottom margin; the next line draws the y axis along the left
		// margin.
		canvas.drawLine(margin, chartHeight - margin, chartWidth - margin, chartHeight - margin, axisPaint);
		canvas.drawLine(margin, margin, margin, chartHeight - margin, axisPaint);
		canvas.drawText(unitY, 0, margin / 2, axisPaint);
		canvas.drawText(unitX, chartWidth - margin, chartHeight - 4, axisPaint);
		// Only the first series name is drawn, centred at the top.
		if (series.length > 0 && series[0].length() > 0) {
			canvas.drawText(series[0], chartWidth / 2, margin / 2, axisPaint);
		}
		Point from = expandFrom;
		Point previous = null;
		for (int i = 0; i < data.size(); i++) {
			Point end = pointAt(i);
			// The point starts at the shared expand point when one is set, otherwise at its own
			// foot on the x axis.
			Point start = from != null ? from : new Point(end.x, chartHeight - margin);
			// At progress 0.5, a point moving from (200, 260) to (200, 150) is drawn at y = 205.
			float x = start.x + (end.x - start.x) * progress;
			float y = start.y + (end.y - start.y) * progress;
			if (previous != null) {
				canvas.drawLine(previous.x, previous.y, x, y, linePaint);
			}
			canvas.drawCircle(x, y, i == inflated ? 12 : 6, linePaint);
			// Keeps the drawn position, not the final one, so the segments follow the animated
			// points.
			previous = new Point((int) x, (int) y);
		}
	}
}
