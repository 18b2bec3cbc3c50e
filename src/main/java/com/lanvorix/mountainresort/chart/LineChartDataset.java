/*
 * Turns a map from time strings to values into two parallel lists sorted by numeric time, so index
 * i in times and values always refers to the same sample. Every key must parse as a double, or the
 * constructor throws NumberFormatException.
 */
package com.lanvorix.mountainresort.chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The points of a line chart, from a map of sample times (seconds, as text) to values, in time
 * order.
 */
public class LineChartDataset {
	public final ArrayList<Double> times = new ArrayList<Double>();
	public final ArrayList<Double> values = new ArrayList<Double>();

	public LineChartDataset(HashMap<String, Double> data) {
		ArrayList<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(data.entrySet());
		// Keys are compared as numbers, so "9" sorts before "10"; each comparison parses both keys
		// again.
		Collections.sort(entries, (a, b) -> Double.compare(Double.parseDouble(a.getKey()), Double.parseDouble(b.getKey())));
		for (Map.Entry<String, Double> e : entries) {
			times.add(Double.parseDouble(e.getKey()));
			values.add(e.getValue());
		}
	}

	public int size() {
		return values.size();
	}

	public double maxValue() {
		// Returns 0 for an empty dataset, which is the case pointAt checks for before it divides.
		return values.isEmpty() ? 0 : Collections.max(values);
	}
}
