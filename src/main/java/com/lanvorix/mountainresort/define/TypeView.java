/*
 * Shared string constants, each a fixed lowercase key such as "map", "altitude_start" or
 * "lift_chair". Code elsewhere matches on these exact values, so changing a value changes what it
 * matches.
 */
package com.lanvorix.mountainresort.define;

public class TypeView {

	public static final String MAP = "map";
	public static final String ALT_END = "altitude_end";
	public static final String ALT_START = "altitude_start";
	public static final String LENGTH = "length";
	public static final String DIFFICULTY = "difficulty";
	/**
	 * The four values a difficulty can take: black, blue, red and green.
	 */
	public static final String DIFFICULTY_BLACK = "black";
	public static final String DIFFICULTY_BLUE = "blue";
	public static final String DIFFICULTY_RED = "red";
	public static final String DIFFICULTY_GREEN = "green";
	public static final String NEWS = "news";
	public static final String WHEATER = "wheater";
	public static final String TEMP = "temp";
	public static final String PREC = "prec";
	public static final String WIND = "wind";
	public static final String TRACKS = "tracks";
	public static final String TRACK = "track";
	public static final String SETTINGS = "settings";
	public static final String LIFTS = "lifts";
	public static final String CAMERA = "camera";
	public static final String WEBCAM = "webcam";
	/**
	 * Five lift kinds, each sharing the "lift_" prefix so they differ only by the suffix.
	 */
	public static final String LIFT_CHAIR = "lift_chair";
	public static final String LIFT_EGG = "lift_egg";
	public static final String LIFT_SKI = "lift_ski";
	public static final String LIFT_RULL = "lift_rull";
	public static final String LIFT_TELEPHERIC = "lift_telepheric";
	public static final String SKIAREA = "skiarea";
	public static final String LANGUAGE = "language";
	public static final String RESTAURANTS = "restaurants";
	public static final String RESTAURANT = "restaurant";
	public static final String SERVICES = "services";
	public static final String DESCRIPITION = "description";
	public static final String METEO = "meteo";
	public static final String PHONE = "phone";

}
