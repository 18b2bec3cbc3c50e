/*
 * Stores recorded GPS tracks and their location points in a local SQLite database with two tables:
 * one row per track, and one row per point linked to its track by the track id value. getInstance
 * lazily creates one shared helper, and its constructor opens and closes the database once so the
 * tables get created. Every read or write opens a writable database into the shared database
 * field, does its work and closes it again. getAllTrack loads all tracks and all points, attaches
 * each point to the track with the same id, and returns the tracks newest first.
 */
package com.lanvorix.mountainresort.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Track;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TrackSQLiteHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "GPS_SERVICE.db";
	public static final String TRACKS_TABLE_NAME = "TRACKS";
	public static final String POINTS_TABLE_NAME = "LOCATION_POINTS";
	public static final String COLUMN_TRACK_ID ="_id_track";
	public static final String COLUMN_LAT = "_latitude";
	public static final String COLUMN_LON = "_longitude";
	public static final String COLUMN_ALT = "_altitude";
	public static final String COLUMN_ACCURACY = "_accuracy";
	public static final String COLUMN_SPEED = "_speed";
	public static final String COLUMN_BEARING = "_bearing";
	public static final String COLUMN_ANGULAR= "_angular";
	public static final String COLUMN_ACCELERATION = "_acceleration";
	public static final String TIME = "_time";
	public static final String COLUMN_TRACK_NAME = "_name_track";
	// Database creation sql statement
	private static final String TRACKS_CREATE = "CREATE TABLE IF NOT EXISTS "+TRACKS_TABLE_NAME+"("+COLUMN_TRACK_ID+" INTEGER primary key autoincrement, "+COLUMN_TRACK_NAME+" text not null, "+TIME +" REAL);";

	/**
	 * The points table has no key or foreign key, so points belong to a track only through an
	 * equal _id_track value, and deleteTrack has to remove them itself.
	 */
	private static final String POINTS_TABLE ="CREATE TABLE IF NOT EXISTS "+POINTS_TABLE_NAME+" ("+COLUMN_TRACK_ID+" INTEGER,"+TIME+" REAL, "+COLUMN_LAT+" REAL, "+COLUMN_LON+" REAL,"
			+ COLUMN_ALT + " REAL, " + COLUMN_ACCURACY + " REAL, " + COLUMN_SPEED + " REAL, " + COLUMN_BEARING + " REAL,"+COLUMN_ANGULAR+ " REAL,"+COLUMN_ACCELERATION+" REAL);";
	/**
	 * Holds the handle from the latest openDB; every method opens it before use and closes it
	 * afterwards.
	 */
	SQLiteDatabase database=null;
	public static TrackSQLiteHelper me;
	private final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * The first call builds the helper with the given context; later calls ignore their context
	 * and return that same instance.
	 */
	public static TrackSQLiteHelper getInstance(Context context){
		if (me==null){
			me = new TrackSQLiteHelper(context);
		}
		return me;
	}
	public TrackSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening makes SQLiteOpenHelper create the file and run onCreate when the tables are
		// missing; closing right after releases the handle until the next operation.
		openDB();
		closeDB();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		this.database = database;
		// IF NOT EXISTS lets onUpgrade run these statements again on an existing database without
		// an error.
		database.execSQL(TRACKS_CREATE);
		database.execSQL(POINTS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TrackSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Only re-runs the create statements; because they use IF NOT EXISTS, existing tables and
		// their rows are left as they are.
		onCreate(db);
	}

	public void addPoint(EisLocation loc) {	
		GregorianCalendar greg = new GregorianCalendar();
		TimeZone tz = greg.getTimeZone();
		greg.add(GregorianCalendar.SECOND,
				(tz.getOffset(System.currentTimeMillis()) / 1000)*-1);
		// The stored time is the location's own getTime value, not the current clock.
		ContentValues values = new ContentValues();
		// Links the point to its TRACKS row, for example the id returned by addTrack.
		values.put(COLUMN_TRACK_ID, loc.trackID);
		values.put(TIME, loc.getTime());
		values.put(COLUMN_LAT, loc.getLatitude());
		values.put(COLUMN_LON, loc.getLongitude());
		values.put(COLUMN_SPEED, loc.getSpeed());
		values.put(COLUMN_ALT, loc.getAltitude());
		values.put(COLUMN_ACCURACY, loc.getAccuracy());
		values.put(COLUMN_BEARING, loc.getBearing());
		values.put(COLUMN_ANGULAR, loc.getAngular());
		values.put(COLUMN_ACCELERATION, loc.getAcceleration());
		openDB();
		// The row id or -1 returned by insert is discarded here.
		this.database.insert(POINTS_TABLE_NAME, null, values);	
		closeDB();

	}

	public long addTrack(String name) {	
		ContentValues values = new ContentValues();
		values.put(COLUMN_TRACK_NAME, name);
		// A track's time is its creation moment in milliseconds; getAllTrack reads it back as a
		// long to sort tracks.
		values.put(TIME, System.currentTimeMillis());
		openDB();
		// insert returns the new autoincrement track id, or -1 if the insert fails.
		long ret = this.database.insert(TRACKS_TABLE_NAME, null, values);	
		closeDB();
		return ret;
	}

	 /**
	  * Replaces the shared field with a writable handle, which every other method then uses.
	  */
	 public SQLiteDatabase openDB(){
		 database = this.getWritableDatabase();
	     return database;
	}

	 public void closeDB(){
	    // Closes only an open handle; otherwise it just logs, so a second close does nothing else.
	    if(database!=null && database.isOpen())
	    	database.close();

	    else
	    	Log.e("MySqlHelper", "Db already closed or null");
	}   

	 public ArrayList<Track> getAllTrack() {
		 // One handle serves both queries and is closed only after both cursors are closed.
		 SQLiteDatabase db = this.openDB();  
		 String trackQuery = "SELECT  * FROM " + TRACKS_TABLE_NAME;
		 ArrayList<Track> tracks = new ArrayList<Track>();
		 Cursor cursorTrack = db.rawQuery(trackQuery, null);
		 if (cursorTrack.moveToFirst()) {
			 do {
				 Track tmp_track = new Track();
				 tmp_track.id = cursorTrack.getInt(cursorTrack.getColumnIndex(COLUMN_TRACK_ID));
				 tmp_track.name =  cursorTrack.getString(cursorTrack.getColumnIndex(COLUMN_TRACK_NAME));
				 // TIME is a REAL column but is read as a long here.
				 tmp_track.date =  cursorTrack.getLong(cursorTrack.getColumnIndex(TIME));
				 tracks.add(tmp_track);
			 } while (cursorTrack.moveToNext());
		 }
		 cursorTrack.close();
		 
		 ArrayList<EisLocation> locations = new ArrayList<EisLocation>();
		 String locationQuery = "SELECT  * FROM "+POINTS_TABLE_NAME;
		 Cursor cursorLocation = db.rawQuery(locationQuery, null);
		 if (cursorLocation.moveToFirst()) {
			 do {
				 EisLocation targetLocation = new EisLocation("");
		
				 targetLocation.setLatitude(cursorLocation.getDouble(cursorLocation.getColumnIndex(COLUMN_LAT)));
				 targetLocation.setLongitude(cursorLocation.getDouble(cursorLocation.getColumnIndex(COLUMN_LON)));
	             targetLocation.setAltitude(cursorLocation.getDouble(cursorLocation.getColumnIndex(COLUMN_ALT)));
	             targetLocation.setBearing(cursorLocation.getFloat(cursorLocation.getColumnIndex(COLUMN_BEARING)));
	             targetLocation.setSpeed(cursorLocation.getFloat(cursorLocation.getColumnIndex(COLUMN_SPEED)));
	             targetLocation.setAccuracy(cursorLocation.getFloat(cursorLocation.getColumnIndex(COLUMN_ACCURACY)));
	             targetLocation.setTime(cursorLocation.getLong(cursorLocation.getColumnIndex(TIME)));
	             targetLocation.setAngular(cursorLocation.getDouble(cursorLocation.getColumnIndex(COLUMN_ANGULAR)));
	             targetLocation.setAcceleration(cursorLocation.getFloat(cursorLocation.getColumnIndex(COLUMN_ACCELERATION)));
	             targetLocation.trackID = cursorLocation.getInt(cursorLocation.getColumnIndex(COLUMN_TRACK_ID));
	     
	             locations.add(targetLocation);
			 } while (cursorLocation.moveToNext());
	     }
		 cursorLocation.close();
		 closeDB();
		// Compares every track with every point; for example, 10 tracks and 5000 points give 50000
		// checks. Points with no matching track are dropped, and each track keeps its points in
		// query order.
		for(Track track : tracks){
        	for(EisLocation location : locations){
        		if(track.id == location.trackID)
        			track.location.add(location);
        	}
        }
		 
		 // Sorts newest first by creation time.
		 Collections.sort(tracks,new DateComparator());
		 return tracks;
	 }

	 /**
	  * Orders tracks by date, descending: a track dated 200 sorts before one dated 100 because
	  * compare(100, 200) returns 1. It compares rather than subtracts, so large long differences
	  * cannot overflow the int result.
	  */
	 public class DateComparator implements Comparator<Track> {

		 @Override
		 public int compare(Track lhs, Track rhs) {
			 long data1 = lhs.date;
			 long data2 = rhs.date;
			 if (data1<data2)
				 return 1;
			 else if (data1>data2)
				 return -1;
			 else
				 return 0;
		 }
	 }
	 
	 public int getTracksCount() {
		 // Counts by fetching every track row and taking the cursor's row count.
		 String countQuery = "SELECT  * FROM " + TRACKS_TABLE_NAME;
		 this.openDB();
		 Cursor cursor = database.rawQuery(countQuery, null);
		 int count = cursor.getCount();
		 cursor.close();
		 this.closeDB();
		 return count;
	 }


	 public void deleteTrack(int id) {
		 this.openDB();
		 // Deletes the track row and then its points; the id is an int, so only digits enter the
		 // where clause.
		 this.database.delete(TRACKS_TABLE_NAME, COLUMN_TRACK_ID + " = " + id, null);
		 this.database.delete(POINTS_TABLE_NAME, COLUMN_TRACK_ID + " = " + id, null);
		 this.closeDB();
	 }
}
