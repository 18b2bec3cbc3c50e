/*
 * Builds server request addresses and holds the app's shared key strings and small numeric
 * settings. Each request builder reads a base address from the string resources and appends a
 * resort code and a fixed path, so every request for one code shares the same prefix. The
 * remaining constants are plain names and values for callers to share.
 */
package com.lanvorix.mountainresort.define;

import android.content.Context;

import com.lanvorix.mountainresort.R;

public class Vars {

	public static final String SETTED_MENU = "SETTED_MENU";
	public static final String SETTED_LANGUAGE = "SETTED_LANGUAGE";
	public static final String TRACKS = "TRACKS";
	public static final String DISK_CACHE_PATH = "/MountainResort_cache/";

	/**
	 * With base_url B and code c1, this yields "B/c1/element/getall". The code is inserted as
	 * given, with no encoding or checking, so a null code becomes the text "null".
	 */
	public static String getApiRequest(String code, Context c) {
		String BASE_SERVER = c.getResources().getString(R.string.base_url);
		String API_REQUEST = BASE_SERVER + "/" + code + "/element/getall";
		return API_REQUEST;

	}

	/**
	 * Same shape as getApiRequest, with the path "/language/getmylanguages" after the code.
	 */
	public static String getLanguagesRequest(String code, Context c) {
		String BASE_SERVER = c.getResources().getString(R.string.base_url);
		String LANGUAGES_REQUEST = BASE_SERVER + "/" + code
				+ "/language/getmylanguages";
		return LANGUAGES_REQUEST;
	}

	public static String getPushServer(String code, Context c) {
		String BASE_SERVER = c.getResources().getString(R.string.base_url);
		String PUSH_SERVER = BASE_SERVER + "/" + code + "/registration/register";
		return PUSH_SERVER;
	}

	/**
	 * Unlike the other builders, this takes no code and returns the yahoo_api_server resource
	 * unchanged.
	 */
	public static String getYahooServer(Context c) {
		String BASE_SERVER = c.getResources().getString(R.string.yahoo_api_server);
		return BASE_SERVER;
	}

	public static String getTemplateRequest(String code, Context c) {
		String BASE_SERVER = c.getResources().getString(R.string.base_url);
		String TEMPLATE_REQUEST = BASE_SERVER + "/" + code
				+ "/template/getall";
		return TEMPLATE_REQUEST;
	}

	public static final String INDEX = "INDEX";
	public static final String NODES = "NODES";
	public static final String NODE_TO_OPEN = "node_to_open";
	public static final String PACKAGE_LABEL = "package_name";
	public static final String PUSH_RECEIVED = "PUSH_RECEIVED";

	public static final String ACTION = "action";
	public static final String REQUEST_APP = "request_app";
	public static final String APP = "APP";

	public static final String CACHED_APP = "CACHED_APP";
	public static final String CACHED_TEMPLATE = "CACHED_TEMPLATE";
	public static final String CACHED_FEEDRSS = "CACHED_FEED_RSS";
	public static final String CACHED_LANGUAGE = "CACHED_LANGUAGE";
	public static final String CACHED_YAHOO_METEO = "CACHED_YAHOO_METEO";

	/**
	 * Two distinct menu identifiers, 0 and 1; callers compare against these values.
	 */
	public static final int SKIPASS_MENU = 0;
	public static final int SLIDING_MENU = 1;
	public static final String LANGUAGE = "LANGUAGE";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	/**
	 * Language keys are three-letter codes, not two-letter ones.
	 */
	public static final String FR = "fra";
	public static final String IT = "ita";
	public static final String EN = "eng";
	/**
	 * Connection and socket limits share the same value, 2000.
	 */
	public static final int TIMEOUT_CONNECTION = 2000;
	public static final int TIMEOUT_SOCKET = 2000;

}
