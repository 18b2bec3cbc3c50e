/*
 * Wraps a LineChartDataset for the time-ordered values and sums them once in the constructor, so
 * share(i) is value i divided by that sum.
 */
package com.lanvorix.mountainresort.chart;

import java.util.HashMap;

/**
 * The slices of a pie chart: each sample's value in time order, with its share of the total.
 */
public class PieChartDataset {
	public final LineChartDataset samples;
	private double total;

	public PieChartDataset(HashMap<String, Double> data) {
		samples = new LineChartDataset(data);
		for (double v : samples.values) {
			total += v;
		}
	}

	public int size() {
		return samples.size();
	}

	/** The share of slice i, from 0 to 1; 0 for every slice when all values are 0. */
	public double share(int i) {
		// Values 2, 3 and 5 give shares 0.2, 0.3 and 0.5.
		return total > 0 ? samples.values.get(i) / total : 0;
	}
}
