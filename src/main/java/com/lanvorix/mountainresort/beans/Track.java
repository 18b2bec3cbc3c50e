/*
 * Holds a recorded track as an ordered list of locations and computes summary figures from it. The
 * figures are distance along consecutive points, altitude range, slope angles, speeds, mean
 * bearing and duration, plus text for display. Every figure is recomputed from location on each
 * call, except section, which is cached. Display strings label distances in meters and speeds in
 * m/s and km/h.
 */
package com.lanvorix.mountainresort.beans;

import com.lanvorix.mountainresort.tool.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Track implements Serializable {

	public int id;

	public long date;

	public String name;
	
	/**
	 * Date label cached by getSection and filled from date on the first call.
	 */
	private String section;

	public ArrayList<EisLocation> location = new ArrayList<EisLocation>();

	/**
	 * Maximum minus minimum altitude, each rounded to a whole number.
	 */
	public double getAltitudeGap() {
		return getMaxAltitude() - getMinAltitude();
	}

	// media angolo inclinazione del tracciato
	public double getAvarageAngleDegree() {
		double avarage_angle = 0;
		// Needs more than two points. The gap is the total altitude range over the path length,
		// not start to end: a 100 m gap over a 1000 m path gives asin(0.1), about 5.7°. A gap
		// longer than the path counts as 90°.
		if (location.size() > 2) {
			double altitudeGap = this.getAltitudeGap();
			float dist = this.getDistance();
			if (dist > 0) {
				if (altitudeGap > 0)
					avarage_angle = Math.toDegrees(Math.asin(Math.min(1, altitudeGap / dist)));
				else
					avarage_angle = -Math.toDegrees(Math.asin(Math.min(1, (-altitudeGap) / dist)));
			}

		}
		return avarage_angle;
	}

	/**
	 * The mean direction of the bearings, from 0 to 360: bearings of 350 and 10 give 0, not 180.
	 * With no locations this is 0.
	 */
	public double getAvgBearing() {
		double sin = 0, cos = 0;
		for (int i = 0; i < location.size(); i++) {
			sin += Math.sin(Math.toRadians(location.get(i).getBearing()));
			cos += Math.cos(Math.toRadians(location.get(i).getBearing()));
		}
		return (Math.toDegrees(Math.atan2(sin, cos)) + 360) % 360;
	}

	/**
	 * Mean of the absolute speeds, rounded to a whole number. With no locations, 0/0 is NaN, which
	 * Math.round turns into 0.
	 */
	public double getAvgSpeed() {
		float avg_speed = 0;
		for (int i = 0; i < location.size(); i++) {
			avg_speed += Math.abs(location.get(i).getSpeed());
		}
		return Math.round(avg_speed / location.size());
	}

	/**
	 * Only the km/h string is returned: an average of 10 gives "36.0Km/h".
	 */
	public String getAvgSpeedString() {
		double num = getAvgSpeed(); // m/s
		String label = String.valueOf(num) + "m/s";
		num = (num * 3.6);
		label = String.valueOf(num) + "Km/h";

		return label;
	}

	/**
	 * Sum of distanceTo over consecutive pairs, so 0 with fewer than two points.
	 */
	public float getDistance() {
		float distance = 0;
		for (int i = 0; i < location.size(); i++) {
			if (i < (location.size() - 1))
				distance += location.get(i).distanceTo(location.get(i + 1));
		}
		return Math.abs(distance);
	}

	public String getDistanceString() {
		float distance = getDistance();
		String stringdistance = String.valueOf(Math.round(distance)) + "m";
		// Above 1000 the value is split into whole km and zero-padded meters: 12345.6 rounds to
		// 12346 and gives "12.346Km", while exactly 1000 stays "1000m".
		if (distance > 1000) {
			int dist = Math.round(distance) / 1000;
			int remainder = Math.round(distance) % 1000;
			stringdistance = String.valueOf(dist) + "." + String.format("%03d", remainder) + "Km";
		}
		return stringdistance;
	}

	/**
	 * Angle over the last two points only, though at least three are required. The gap is previous
	 * minus latest, so a descent gives a positive angle: a drop of 10 over a distance of 20 gives
	 * asin(0.5), which is 30°.
	 */
	public double getLastAngleDegree() {
		double last_angle = 0;
		if (location.size() > 2) {
			EisLocation oldLocation = location.get(location.size() - 2);
			EisLocation latestLocation = location.get(location.size() - 1);
			double altitudeGap = oldLocation.getAltitude() - latestLocation.getAltitude();
			float dist = oldLocation.distanceTo(latestLocation);
			if (dist > 0) {
				if (altitudeGap > 0)
					last_angle = Math.toDegrees(Math.asin(Math.min(1, altitudeGap / dist)));
				else
					last_angle = -Math.toDegrees(Math.asin(Math.min(1, (-altitudeGap) / dist)));

			}
		}
		return last_angle;
	}

	public double getMaxAltitude() {
		// Starts from 0, so the result is never below 0.
		double max_altitude = 0;
		for (int i = 0; i < location.size(); i++) {
			double actMaxAlt = location.get(i).getAltitude();
			if (actMaxAlt >= max_altitude) {
				max_altitude = actMaxAlt;
			}
		}
		return Math.round(max_altitude);
	}

	public float getMaxSpeed() {
		float max_speed = 0;
		for (int i = 0; i < location.size(); i++) {
			float actMaxSpeed = Math.abs(location.get(i).getSpeed());
			if (actMaxSpeed >= max_speed)
				max_speed = actMaxSpeed;
		}
		// Maximum absolute speed times 3.6, so 10 gives 36.
		return 3.6f * max_speed;
	}

	public double getMinAltitude() {
		// Starts from the rounded maximum and keeps the lowest altitude found.
		double min_altitude = this.getMaxAltitude();
		for (int i = 0; i < location.size(); i++) {
			double actMinAlt = location.get(i).getAltitude();
			if (actMinAlt <= min_altitude)
				min_altitude = actMinAlt;

		}
		return Math.round(min_altitude);
	}
	/**
	 * Builds day, month and year from date once, adding 1 because Calendar months count from 0.
	 * The cached text is returned even if date changes later.
	 */
	public String getSection(){
		if(section==null){
			Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
			section=(Tools.getZero(c.get(Calendar.DATE)) +"-" +
	                Tools.getZero(c.get(Calendar.MONTH)+1)+"-" +
	                Tools.getZero(c.get(Calendar.YEAR)));
		}
	
		return section;
	}
	/**
	 * Milliseconds from the first location to the last; 0 when the list is empty.
	 */
	public double getTimePrecisionOfTrack() {
		long start_millis_t = 0;
		long end_millis_t = 0;
		if (location.size() > 0) {
			start_millis_t = location.get(0).getTime();
			end_millis_t = location.get(location.size() - 1).getTime();
		}
		return end_millis_t - start_millis_t;
	}

	public String getTimeString() {
		// Whole seconds of the duration: 3725000 ms gives 3725.
		double truetime = Math.round((this.getTimePrecisionOfTrack()) / 1000);
		int min = 0;
		int seconds = 0;
		String time = Tools.getZero((int) Math.round(truetime)) + "''";
		// 3725 seconds give 62 minutes and 5 seconds, and the hour branch below then turns 62
		// minutes into 1 hour and 2 minutes.
		if (truetime >= 60) {
			min = (int) ((truetime) / 60);
			seconds = (int) (truetime - (min * 60));
			time = Tools.getZero(Math.round(min)) + "':" + Tools.getZero(Math.round(seconds)) + "''";
		}
		if (min >= 60) {
			int hour = min / 60;
			time = Tools.getZero(Math.round(hour)) + ":" + Tools.getZero(Math.round(min % 60)) + "':"
					+ Tools.getZero(Math.round(seconds)) + "''";
		}
		return time;
	}
	
	
	
}
