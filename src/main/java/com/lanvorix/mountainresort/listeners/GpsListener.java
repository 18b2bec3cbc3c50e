/*
 * Declares GPS callbacks for updates and status, starting a named track recording, stopping it,
 * receiving coordinates, and passing a Fragment.
 */
package com.lanvorix.mountainresort.listeners;

import android.support.v4.app.Fragment;

public interface GpsListener {
	void update();
	void getStatus();
	void startRecordNewTrack(String trackName);
	void setPerformFragment(Fragment fragment);
	void receivedStatusRecording();
	void stopRecord();
	void receivedLatLong();
}
