package com.lanvorix.mountainresort.beans;

import android.location.Location;

import com.lanvorix.mountainresort.tool.Tools;

import java.io.Serializable;

public class EisLocation extends Location implements Serializable {

	private float acc;
	public long trackID;
	private double angular = 0;
	
	public EisLocation(Location l){
		super(l);
	}
	public EisLocation(String provider) {
		super(provider);
	}

	public void calculateAccelerationFromOldPoint(EisLocation oldLoc) {
		if(oldLoc!=null){
			float seconds = (this.getTime() - oldLoc.getTime()) / 1000f;
            // The change in speed over the time between the fixes: gaining 2 m/s in 4 s gives
            // 0.5 m/s². Fixes with no time between them leave the acceleration as it was.
            if (seconds > 0) {
                float acceleration = (this.getSpeed() - oldLoc.getSpeed()) / seconds;
                setAcceleration(Math.abs(acceleration));
            }
		}
	}
	
	public double calculateAngularFromOldPoint(EisLocation oldLocation) {
		double angolo=0;
		if(oldLocation!=null){
			// Positive when altitude fell from the old point to this one. A 10 m drop over 20 m
			// gives asin(0.5), which is 30 degrees. A drop longer than the distance (altitude noise
			// between close fixes) counts as 90 degrees. Zero distance leaves 0.
			double dislivello = oldLocation.getAltitude()-getAltitude();
			float m_di_dislivello = oldLocation.distanceTo(this);
			if(m_di_dislivello>0) {
				if(dislivello>0){
					angolo = Math.toDegrees(Math.asin(Math.min(1, dislivello/m_di_dislivello)));
				}
				if(dislivello<=0){
					angolo = -Math.toDegrees(Math.asin(Math.min(1, -dislivello/m_di_dislivello)));
				}
			}
		}
		setAngular(angolo);
		return angolo;
	}
	
	public float getAcceleration() {
		return acc;
	}
	
	public double getAngular() {
		return angular;
	}
	
	/**
	 * Metres per second times 3.6 gives km/h, so 10 m/s becomes 36.
	 */
	public double getSpeedInKm() {
		//MeterPerSecond
		return ((this.getSpeed())*3.6f);
	}
	
	public String getSpeedString(){
		return ((Math.round(Math.abs(this.getSpeed()*3.6f))) + "Km/h");
	}

    public String getTimeString() {
        int min=0;
        int seconds = 0;

        // getTime() is treated as a duration in ms and divided as a long. For 3725000 ms that is
        // 3725 s, giving hour 1, minute 2, second 5.
        double truetime = Math.round(this.getTime()/1000);
        String time = Tools.getZero((int)Math.round(truetime)) + "''";
        if (truetime >=60){
            min = (int) (truetime / 60);
            seconds =(int)(truetime - (min * 60));
            time= Tools.getZero(Math.round(min))+"':"+Tools.getZero(Math.round(seconds ))+"''";
        }
        if (min >= 60) {
            int hour = min / 60;
            time= Tools.getZero(Math.round(hour)) + ":" + Tools.getZero(Math.round(min % 60)) + "':" + Tools.getZero(Math.round(seconds)) + "''";
        }

        return time;

    }

	/**
	 * Both overrides always report altitude and speed as present, even for a fix that had none.
	 */
	@Override
	public boolean hasAltitude(){
		return true;
	}
	
	@Override
	public boolean hasSpeed() {
		return true;
	}

	public void setAcceleration(float acc) {
		this.acc = acc;
	}

	public void setAngular(double angle) {
		this.angular = angle;
	}

}
