/*
 * Shows statistics for one recorded Track and draws charts of its samples. newInstance stores an
 * index and the track in the arguments, onCreate reads them back, and onCreateView fills the
 * summary rows and wires the four buttons to onClick. onResume and the speed and altitude buttons
 * call init, which on newer API levels calls initChart. initChart samples the track into myMap
 * through generateData and builds a PieChart and a LineChart sized from the screen. showChart then
 * puts whichever chart pieChartShowing selects into graphContainer, and each rebuild replaces
 * curr_what's data, myMap, pc and lc.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.chart.LineChart;
import com.lanvorix.mountainresort.chart.LineChartDataset;
import com.lanvorix.mountainresort.chart.PieChart;
import com.lanvorix.mountainresort.chart.PieChartDataset;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class PerformanceCardFragment extends Fragment implements LineChart.LineChartParent, View.OnClickListener {
	int pos;
	private Track track;
	
	private EisTextView time_val;
	private EisTextView maxspeed_val;
	private EisTextView minalt_val;
	private EisTextView maxalt_val;
	private LinearLayout data_performance;
	private TouchHighlightImageButton per_speed;
	private TouchHighlightImageButton per_altitude;
	private TouchHighlightImageButton per_data;
	private TouchHighlightImageButton per_share;


	/**
	 * Looked up again on every init; showChart replaces its children.
	 */
	ViewGroup graphContainer;

	PieChart pc;
	LineChart lc;
	PieChartDataset pieData;
	HashMap<String, Double> myMap;
	/**
	 * Picks which of pc and lc showChart displays; changeChart flips it.
	 */
	boolean pieChartShowing = false;

	/**
	 * The metric to plot: speed, altitude, degree or acceleration, as matched in generateData. It
	 * starts as speed, so the first onResume plots speed.
	 */
	private String curr_what = "speed";

	public static Fragment newInstance(int index, Track track) {
		Fragment f = new PerformanceCardFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("INDEX", index);
		args.putSerializable("TRACKS", track);

		f.setArguments(args);

		return f;
	}

	@Override
	public void LineChartItemClicked(int pointIndex) {
	};

	/**
	 * Rebuilds both charts for the current metric, with the line chart expanding from the clicked
	 * point's location.
	 */
	@Override
	public void LineChartItemDoubleClicked(LineChart.LinePoint where) {
		initChart(where.getLocation(), curr_what);
	}

	public void arcClicked(int arcIndex) {
	}

	public void changeChart() {
		pieChartShowing = !pieChartShowing;
		showChart();
	}

	/**
	 * Builds a fresh myMap keyed by each sample's time in whole seconds as text. Two samples in
	 * the same second share a key, so the later one wins, and an empty track or an unmatched
	 * metric gives an empty map.
	 */
	private HashMap<String, Double> generateData(String what) {
		myMap = new HashMap<String, Double>();
		int step;
		if (track.location.size()>0) {
			// sample roughly seven points along the track
			step = track.location.size()/7;
			// The loop takes every (step+1)-th sample. With 20 samples, step is 2 and indices
			// 0,3,...,18 give seven points. With 7 to 13 samples, step is 1 and is reset to 0, so
			// every sample is used; with fewer than 7 it is already 0.
			if(step<=1) step = 0;
			for (int i = 0; i < track.location.size(); i = i+step+1) {
				if (track.location.size() > i) {
					EisLocation currLoc = track.location.get(i);
					String assX = currLoc.getTime() / 1000L + "";
					if (what.equals("altitude")) {
						// Stored as absolute values, so negative readings plot as positive.
						myMap.put(assX, Math.abs(currLoc.getAltitude()));
					} else if (what.equals("speed")) {
						myMap.put(assX, Math.abs(currLoc.getSpeedInKm()));
					} else if (what.equals("degree")) {
						myMap.put(assX, Math.abs(currLoc.getAngular()));
					} else if (what.equals("acceleration")) {
						myMap.put(assX, (double) Math.abs(currLoc.getAcceleration()));
					}
				}
			}
		}
		return myMap;
	}

	@Override
	public Context getContext() {
		return this.getActivity();
	};

	public HashMap<String, Double> getData() {
		return myMap;
	};

	/**
	 * Forwards to whichever chart is currently showing.
	 */
	public void inflateItem(int item) {
		if (pieChartShowing)
			pc.inflateItem(item);
		else
			lc.inflatePoint(item);
	}

	public void init(String curr_what) {
		// Above API 12 the chart is built; on older versions the graph and its titles are hidden
		// and no chart is created.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			graphContainer = (RelativeLayout) this.getView().findViewById(R.id.graph);
			graphContainer.setBackgroundColor(Color.TRANSPARENT);
			initChart(null,curr_what);

		} else {
			graphContainer = (RelativeLayout) this.getView().findViewById(R.id.graph);
			ViewGroup gt = (ViewGroup) this.getView().findViewById(R.id.graph_titles);
			gt.setVisibility(View.GONE);
			graphContainer.setVisibility(View.GONE);
		}
	}

	public void initChart(Point p, String what) {
		
		// Regenerates the data first, so both charts are built from the same myMap.
		myMap = generateData(what);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int containerWidth = size.x;
		int containerHeight = size.y;
		// Sizes scale with the smaller screen side against a 1080 reference. At 1080 the pie is
		// 400x400 at (270,100) and the line chart 800x400 at (100,100). At 720, integer division
		// gives a 266x266 pie at (180,66) and a 533x266 line chart at (66,66).
		int smallerSide = Math.min(containerWidth, containerHeight);

		int pc_px = smallerSide/4;
		int pc_py = smallerSide*100/1080;
		int pc_h = smallerSide*400/1080;
		int pc_w = pc_h;

		int lc_px=smallerSide*100/1080; 
		int lc_py=lc_px;
		int lc_w=smallerSide*800/1080;

		int lc_h=lc_w/2;

		PieChartDataset pieData = new PieChartDataset(myMap);
		LineChartDataset lcd = new LineChartDataset(myMap);
		pc = new PieChart(this, pc_px, pc_py, pc_w, pc_h, pieData);

		String[] series = {""};
		lc = new LineChart(series,this, lc_px, lc_py, lc_w, lc_h, lcd);

		// The Y unit follows the metric, while X is labelled T in every case, matching the time
		// keys.
		if(what.equals("altitude")){
			lc.setUnitOfMeasureY("m");
			lc.setUnitOfMeasureX("T");
		}
		else if(what.equals("speed")){
			lc.setUnitOfMeasureY("Km/h");
			lc.setUnitOfMeasureX("T");
		}
		else if(what.equals("degree")){
			lc.setUnitOfMeasureY("Degree");
			lc.setUnitOfMeasureX("T");
		}
		else if(what.equals("acceleration")){
			lc.setUnitOfMeasureY("m/s\u00b2");
			lc.setUnitOfMeasureX("T");
		}

		// Only the double-click path passes a point; every other caller passes null and skips
		// this.
		if(p!=null)
			lc.setPointToExpandFrom(p);
		showChart();
	}

	/**
	 * Rebuilds the charts for the current metric from the track's present samples.
	 */
	public void newData() {
		initChart(null,curr_what);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);    
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	};

	@Override
	public void onClick(View v) {

		// Altitude and speed swap the statistics panel for the graph and rebuild the chart for the
		// new metric. per_data only swaps visibility back and leaves the chart as it is.
		if (v == per_altitude) {
			((EisTextView) this.getView()
					.findViewById(R.id.graph_title))
					.setText("Altitude");
			curr_what="altitude";
			data_performance.setVisibility(View.GONE);
			graphContainer.setVisibility(View.VISIBLE);
			init(curr_what);
		} else if (v == per_speed) {
			((EisTextView) this.getView()
					.findViewById(R.id.graph_title))
					.setText("Speed");

			curr_what="speed";
			data_performance.setVisibility(View.GONE);
			graphContainer.setVisibility(View.VISIBLE);
			init(curr_what);

		} else if (v == per_data) {
			((EisTextView) this.getView()
					.findViewById(R.id.graph_title))
					.setText("Performance");
			data_performance.setVisibility(View.VISIBLE);
			graphContainer.setVisibility(View.GONE);

		}
		else if (v == per_share){
			// For PNG, Android ignores the quality value of 100. The host must implement
			// TapListener, and it gets the path only once the file is written.
			View overlayView = this.getView().findViewById(R.id.data_performance);
			// Captures the statistics panel, not the graph, as a bitmap and writes it to a file
			// from Tools.getOutputMediaFile.
			Bitmap performanceImage =  Tools.screenShot(overlayView);
			File imageForPerformance = Tools.getOutputMediaFile(getActivity(),false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			performanceImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(imageForPerformance);
				fos.write(byteArray);
				fos.close();
				((TapListener)getActivity()).onPictureToken(imageForPerformance.getAbsolutePath());
			} catch (FileNotFoundException e) {
				// Either exception is only printed, so the host hears nothing when writing fails.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * When creating, retrieve this instance's position and track from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pos = getArguments().getInt("INDEX");
			track = (Track)getArguments().getSerializable("TRACKS");
		} else {
			// Without arguments, pos falls back to 1 and track to null.
			pos = 1;
			track = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.performance_card_fragment,
				container, false);
		// Every statistic row reuses the ids value and label, so each lookup goes through that
		// row's own container first.
		time_val = (EisTextView) rootView.findViewById(R.id.time)
				.findViewById(R.id.value);
		time_val.setText(track.getTimeString());
		((EisTextView) rootView.findViewById(R.id.time)
				.findViewById(R.id.label)).setText("Time");

		maxspeed_val = (EisTextView) rootView.findViewById(R.id.max_speed)
				.findViewById(R.id.value);
		maxspeed_val.setText(track.getMaxSpeed() + "km/h");
		((EisTextView) rootView.findViewById(R.id.max_speed)
				.findViewById(R.id.label)).setText("MaxSpeed");

		((EisTextView) rootView.findViewById(R.id.med_speed)
				.findViewById(R.id.value))
				.setText(track.getAvgSpeedString());
		((EisTextView) rootView.findViewById(R.id.med_speed)
				.findViewById(R.id.label)).setText("AvgSpeed");

		((EisTextView) rootView.findViewById(R.id.distance)
				.findViewById(R.id.value))
				.setText(track.getDistanceString());
		((EisTextView) rootView.findViewById(R.id.distance)
				.findViewById(R.id.label)).setText("Distance");

		minalt_val = (EisTextView) rootView.findViewById(R.id.min_alt)
				.findViewById(R.id.value);
		minalt_val.setText(track.getMinAltitude() + "m");
		((EisTextView) rootView.findViewById(R.id.min_alt)
				.findViewById(R.id.label)).setText("Min Alt");

		maxalt_val = (EisTextView) rootView.findViewById(R.id.max_alt)
				.findViewById(R.id.value);
		maxalt_val.setText(track.getMaxAltitude() + "m");

		((EisTextView) rootView.findViewById(R.id.max_alt)
				.findViewById(R.id.label)).setText("Max Alt");
		maxalt_val.setOnClickListener(this);

		((EisTextView) rootView.findViewById(R.id.gap).findViewById(
				R.id.value))
				.setText(track.getAltitudeGap() + "m");
		((EisTextView) rootView.findViewById(R.id.gap)
				.findViewById(R.id.label)).setText("Gap");

		per_speed = (TouchHighlightImageButton) rootView.findViewById(R.id.per_speed);
		per_speed.setOnClickListener(this);
		per_altitude = (TouchHighlightImageButton) rootView.findViewById(R.id.per_high);
		per_altitude.setOnClickListener(this);
		per_data = (TouchHighlightImageButton) rootView.findViewById(R.id.per_data);
		per_data.setOnClickListener(this);
		// Statistics start visible; the graph's visibility is whatever the layout sets until a
		// chart button is pressed.
		data_performance = (LinearLayout) rootView.findViewById(R.id.data_performance);
		((EisTextView) rootView
				.findViewById(R.id.graph_title)).setText("Performance");
		data_performance.setVisibility(View.VISIBLE);

		per_share = (TouchHighlightImageButton) rootView.findViewById(R.id.per_share);
		per_share.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so getView is available, and each resume rebuilds the charts
		// for curr_what.
		init(curr_what);
	}

	private void showChart() {
		if (pieChartShowing) {
			// Clearing first leaves exactly one chart in the container, and replayAnimation
			// restarts its animation.
			graphContainer.removeAllViews();
			graphContainer.addView(pc);
			pc.replayAnimation();
		} else {
			graphContainer.removeAllViews();
			graphContainer.addView(lc);
			lc.replayAnimation();
		}
	}
}
