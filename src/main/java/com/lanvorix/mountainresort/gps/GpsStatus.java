/*
 * Holds the recording state as a process-wide singleton that is created on the first getInstance
 * call: status, track id, start time, elapsed time, current location and timer.
 * GpsServiceBackground writes these public fields directly, and getTime and getTimeString report
 * the elapsed time only while the status is RECORDING.
 */
package com.lanvorix.mountainresort.gps;

import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.tool.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class GpsStatus {
	public static GpsStatus me;
	public int statusGps;

	public static GpsStatus getInstance() {

		if (me == null)
			me = new GpsStatus();
		return me;
	}

	public long trackID;
	public long startTime;
	public long TotalTime;
	public EisLocation curr_loc;
	public Timer timer;
	public TimerTask update;

	public GpsStatus() {
		this.statusGps = -1;
		this.trackID = -1;
	}

	/**
	 * Returns 0 in every status other than RECORDING, including WAITING before the first fix.
	 */
	public long getTime() {
		if (statusGps == GpsServiceBackground.STATUS_RECORDING)
			return System.currentTimeMillis() - getInstance().startTime;
		else
			return 0;

	}

	String time = "";

	public CharSequence getTimeString() {
		double truetime = Math.round(getTime() / 1000);
		time = "" + Tools.getZero((int) Math.round(truetime)) + "''";
		int min = 0;
		int seconds = 0;
		if (truetime >= 60) {
			double minutes = truetime / 60;
			min = (int) minutes;
			seconds = (int) (truetime - min * 60);
			time = "" + Tools.getZero(Math.round(min)) + "\':" + Tools.getZero(Math.round(seconds)) + "\'\'";
		}
		if (min >= 60) {
			int hours = min / 60;
			time = "" + Tools.getZero(Math.round(hours)) + ":" + Tools.getZero(Math.round(min % 60)) + "\':" + Tools.getZero(Math.round(seconds)) + "\'\'";
		}

		return time;

	}
}
