/*
 * Shows the GPS tracks stored by TrackSQLiteHelper in a list grouped under sticky headers, with
 * record and stop buttons and live readouts of time, speed and altitude. The host activity is cast
 * to GpsListener and TapListener, so it must implement both. Once the view exists, the fragment
 * registers itself with the host and starts a timer that runs update() on the UI thread every
 * second. update() copies the readouts from the GpsStatus singleton and calls setStatusRecording,
 * which matches the buttons and the list to the recording state. Item taps pass the whole list to
 * the host, and header taps pass one merged track per section.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.TracksBaseAdapter;
import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.gps.GpsServiceBackground;
import com.lanvorix.mountainresort.gps.GpsStatus;
import com.lanvorix.mountainresort.gps.TrackSQLiteHelper;
import com.lanvorix.mountainresort.listeners.GpsListener;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.stickylist.StickyListHeadersListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PerformanceFolderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	private TouchHighlightImageButton record, stop;
	private EisTextView waitingFor, currtime, currspeed, currheight;
	/**
	 * Reloaded from the database after a delete and while the adapter has no recording ID; header
	 * taps read it to build the merged tracks.
	 */
	public ArrayList<Track> tracksRecorded;
	private static final String TAG = PerformanceFolderFragment.class.getSimpleName();
	private TracksBaseAdapter mAdapter;
	/**
	 * ID of the track being recorded, -1 when none; it is refreshed from GpsStatus on every tick
	 * and reset by the stop button.
	 */
	private long currTrackID=-1;
	/**
	 * Read from the INDEX argument, or 1 when the fragment has no arguments.
	 */
	int pos;
	/**
	 * Set in onAttach; every call to the host goes through get() and a cast to one of its listener
	 * types.
	 */
	private WeakReference<Activity> fatherActivity;
	Timer timer;
	
	/**
	 * Run only by the wrapper tasks made in onViewCreated, never scheduled itself, and cancelled
	 * in onDestroy.
	 */
	TimerTask update = new TimerTask() {
        @Override
        public void run() {
        	// read once: the fragment may detach between a check and a second call
        	Activity activity = getActivity();
        	if(activity!=null){
	        	// The timer thread must not touch views, so the refresh is posted to the UI
	        	// thread.
	        	activity.runOnUiThread(new Runnable() {
	        	     public void run() {
	        	    	update();
	        	     }
	        	});
        	}
        }
	};
	/**
	 * Refuses to delete the track being recorded: with currTrackID 5, a track with id 5 only shows
	 * a toast. Otherwise the row is deleted, and the whole list is read again and handed to the
	 * adapter.
	 */
	public void deleteTrack(Track track) {
		
		if(currTrackID!=track.id){
			TrackSQLiteHelper trackSQLiteHelper = TrackSQLiteHelper.getInstance(fatherActivity.get());
			trackSQLiteHelper.deleteTrack(track.id);
			tracksRecorded = trackSQLiteHelper.getAllTrack();
			mAdapter.setTracks(tracksRecorded);
		}else
			Toast.makeText(fatherActivity.get(), "Cannot delete a recording track.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept weakly; onCreateView and the listener methods rely on it being set here first.
		fatherActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onDestroy() {
		// Cancelling the shared task and the timer stops the ticks; purge drops the cancelled
		// tasks from the timer's queue.
		if(update!=null)
			update.cancel();
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v == record){
			// The short month name uses the app's language from Tools.getCurrentLocale rather than
			// the device default.
			SimpleDateFormat month_date = new SimpleDateFormat("MMM", new Locale(Tools.getCurrentLocale(fatherActivity.get())));
			Calendar c = Calendar.getInstance(); 

			String month_name = month_date.format(c.getTime());
			
			// The name is day/month/year followed by " h. " and hour:minute, with the numbers
			// passed through Tools.getZero. The buttons are not switched here; they change when
			// the host reports a location or when the next status tick sees a new state.
			String nameTrack = Tools.getZero(c.get(Calendar.DAY_OF_MONTH)) +"/"+month_name+"/"+Tools.getZero(c.get(Calendar.YEAR))+" h. " + Tools.getZero(c.get(Calendar.HOUR_OF_DAY)) + ":" + Tools.getZero(c.get(Calendar.MINUTE));

			((GpsListener)fatherActivity.get()).startRecordNewTrack(nameTrack);

		}else if(v == stop){
			// Clearing the ID first lets deleteTrack accept the stopped track; the adapter gets
			// the same -1, so it no longer marks any track as recording.
			currTrackID = -1;
			((GpsListener)fatherActivity.get()).stopRecord(); 
			record.setEnabled(true);
			stop.setEnabled(false);
			mAdapter.setTrackIDrecording(currTrackID);

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments()!=null){
			pos = getArguments().getInt("INDEX");
		}else{
			pos=1;
		}

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.performance_folder_fragment, container, false);

        record = (TouchHighlightImageButton)rootView.findViewById(R.id.record);
		stop = (TouchHighlightImageButton)rootView.findViewById(R.id.stop);
		currtime = (EisTextView)rootView.findViewById(R.id.curr_time);
		currheight = (EisTextView)rootView.findViewById(R.id.curr_height);
		currspeed= (EisTextView)rootView.findViewById(R.id.curr_speed);
		waitingFor = (EisTextView)rootView.findViewById(R.id.waiting_for_signal);
		// The view starts in the stopped state with the waiting label hidden; the first update
		// tick sets the real state.
		record.setEnabled(true);
		stop.setEnabled(false);
		waitingFor.setVisibility(View.GONE);
		
		record.setOnClickListener(this);
		stop.setOnClickListener(this);
		
		
		// onAttach runs before onCreateView, so fatherActivity is already set here.
		TrackSQLiteHelper trackSQLiteHelper = TrackSQLiteHelper.getInstance(fatherActivity.get());
		
		tracksRecorded = trackSQLiteHelper.getAllTrack();
		
		mAdapter = new TracksBaseAdapter(this,inflater, tracksRecorded);

		StickyListHeadersListView stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.listView);

		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setOnStickyHeaderOffsetChangedListener(this);

		// The empty view is shown while the adapter has no tracks.
		stickyList.setEmptyView(rootView.findViewById(R.id.empty));
		stickyList.setDrawingListUnderStickyHeader(true);
		// Headers stay pinned while the list scrolls beneath them, and onStickyHeaderOffsetChanged
		// fades the pinned one as the next header pushes it out.
		stickyList.setAreHeadersSticky(true);
		stickyList.setAdapter(mAdapter);
		
		
		return rootView;
		
    }

	/**
	 * Collects the distinct header IDs in adapter order, then builds one track per ID holding the
	 * locations of every track whose section equals it. These go to the host with the index of the
	 * clicked header. With items under headers A, A, B, the list is [A, B] and a tap on B sends
	 * position 1; an ID that is not found leaves -1.
	 */
	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, String headerId, boolean currentlySticky) {
		ArrayList<String> headerIds = new ArrayList<String>();
		for(int i = 0; i<l.getAdapter().getCount(); i++){
			String hId = l.getAdapter().getHeaderId(i);
			if(!headerIds.contains(hId)){
				headerIds.add(hId);
			}
		}
		int position=-1;
		ArrayList<Track> Days = new ArrayList<Track>();
		for(int i = 0; i<headerIds.size(); i++){
			if(headerId.equals(headerIds.get(i)))
				position=i;
			
			ArrayList<EisLocation> oneDayPoints = new ArrayList<EisLocation>();
			// Matches on tracksRecorded, so each track's section must equal the value the adapter
			// gives as its header ID.
			for(int j = 0; j<tracksRecorded.size(); j++){
				Track currTrack= tracksRecorded.get(j);
				if(currTrack.getSection().equals(headerIds.get(i))){
					oneDayPoints.addAll(currTrack.location);
				}
			}
			// Each merged track gets the header ID as its name and only its locations; its other
			// fields keep Track's defaults.
			Track oneDayTotalTrack = new Track();
			oneDayTotalTrack.name=headerIds.get(i);
			oneDayTotalTrack.location=oneDayPoints;
			Days.add(oneDayTotalTrack);
		}
		((TapListener)fatherActivity.get()).onTapOnTrack(position,Days);
	}

	/**
	 * Passes the clicked list position together with the full track list; the host picks the
	 * track.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((TapListener)fatherActivity.get()).onTapOnTrack(position, tracksRecorded);
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			// Alpha falls from 1 at offset 0 to 0.5 at half the header height; setAlpha exists
			// only from Honeycomb on.
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		((GpsListener) fatherActivity.get()).setPerformFragment(this);
		((GpsListener) fatherActivity.get()).getStatus();
		// Registers with the activity and asks for status before ticking. The delay is 0, so the
		// first update runs at once, then every 1000 ms.
		// A view made again gets a new timer: the one of the view before is cancelled, and a
		// TimerTask can be scheduled only once, so each timer runs a fresh task that updates.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Each wrapper delegates to the shared update task, which itself posts the work to
				// the UI thread.
				update.run();
			}
		}, 0, 1000);
	}
	
	/**
	 * Called by the host when a location arrives, and switches the buttons to the recording state.
	 * Before onCreateView the view fields are null, and the resulting exception is only logged.
	 */
	public void ReceivedLatLong(EisLocation lReceived) {

		try{
			record.setEnabled(false);
			stop.setEnabled(true);
			waitingFor.setVisibility(View.GONE);
		}catch(Exception ec){
			Log.e(TAG, "View not instantiated yet");
		}

	}

	public void setStatusRecording() {
		// Taken from GpsStatus on every tick, so the stored ID follows the service.
		this.currTrackID = GpsStatus.getInstance().trackID;
		// RECORDING gives record off and stop on; STOPPED gives record on and stop off; WAITING
		// disables both and shows the waiting label. Any other value leaves the buttons unchanged.
		if(GpsStatus.getInstance().statusGps == GpsServiceBackground.STATUS_RECORDING){
			record.setEnabled(false);
			stop.setEnabled(true);
			waitingFor.setVisibility(View.GONE);
		}else if(GpsStatus.getInstance().statusGps == GpsServiceBackground.STATUS_STOPPED) {
			record.setEnabled(true);
			stop.setEnabled(false);
			waitingFor.setVisibility(View.GONE);
		}else if(GpsStatus.getInstance().statusGps == GpsServiceBackground.STATUS_WAITING) {
			record.setEnabled(false);
			stop.setEnabled(false);
			waitingFor.setVisibility(View.VISIBLE);
		}
		// Before the view and adapter exist, the dereference fails and the exception is only
		// logged.
		try{
			// Reloads only while the adapter holds a negative ID. With trackID 7 and the adapter
			// at -1, the adapter gets 7 and the list is read once, and later ticks skip this
			// block; while trackID stays -1, the list is read on every tick.
			if(mAdapter.currTrackID<0){
				mAdapter.setTrackIDrecording(currTrackID);
				TrackSQLiteHelper trackSQLiteHelper = TrackSQLiteHelper.getInstance(fatherActivity.get());
				tracksRecorded = trackSQLiteHelper.getAllTrack();
				mAdapter.setTracks(tracksRecorded);
			}
		}catch(Exception ec){
			Log.e(TAG, "View not instantiated yet");
		}
		
	}

	 public void update() {
		 currtime.setText(GpsStatus.getInstance().getTimeString());
		 // Speed and height change only when a location is known; otherwise their last text stays.
		 if(GpsStatus.getInstance().curr_loc!=null){
			 currspeed.setText(GpsStatus.getInstance().curr_loc.getSpeedString());
			 // Altitude is rounded to whole metres: 1234.6 becomes "1235m".
			 currheight.setText(Math.round(GpsStatus.getInstance().curr_loc.getAltitude())+"m");
		 }
		 // Running the status sync on each tick keeps the buttons within about a second of the
		 // service state.
		 setStatusRecording();
		
	}
}
