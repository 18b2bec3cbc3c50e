/*
 * Holds a weather response that Gson deserializes: each @SerializedName binds a JSON key to a
 * public field, and the nested inner classes follow the JSON nesting from query through results,
 * channel and item down to the current condition and the forecast list. Almost every leaf value is
 * kept as a String, numbers included, so callers parse what they need. The static
 * getIconForCondition parses a numeric condition code and sorts it into an icon name using the
 * YahooConditionCode constants. Condition and ForecastDay each call it for their own code, and
 * Condition adds a variant that returns larger image names.
 */
package com.lanvorix.mountainresort.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class YahooMeteo implements Serializable {
	/**
	 * Fixed stream version id that Java serialization checks when it reads a saved instance back;
	 * if it differs from the stored id, deserialization fails.
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("query")
	public Query query;
	
	@SerializedName("error")
	public ArrayList<?> error;
	
	/**
	 * An inner (non-static) class, like every nested type below, so Java code that builds one
	 * needs an enclosing instance, for example meteo.new Query().
	 */
	public class Query implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@SerializedName("count")
		public int count;
		
		@SerializedName("created")
		public String created;
		
		@SerializedName("lang")
		public String lang;
		
		/**
		 * Must be a JSON object in the input; Gson rejects an array at this key because the field
		 * type is a single Result.
		 */
		@SerializedName("results")
		public Result results;
		
		public class Result implements Serializable {
			private static final long serialVersionUID = 1L;
			
			@SerializedName("channel")
			public Channel channel;
			
			public class Channel implements Serializable {
				private static final long serialVersionUID = 1L;
				
				/**
				 * Unit labels for the channel's values; they are kept as plain strings and are not
				 * applied to any value in this class.
				 */
				@SerializedName("units")
				public Units units;
				
				public class Units implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("distance")
					public String distance;
					
					@SerializedName("pressure")
					public String pressure;
					
					@SerializedName("speed")
					public String speed;
					
					@SerializedName("temperature")
					public String temperature;
				}
				
				@SerializedName("title")
				public String title;
				
				@SerializedName("link")
				public String link;
				
				@SerializedName("description")
				public String description;
				
				@SerializedName("language")
				public String language;
				
				@SerializedName("lastBuildDate")
				public String lastBuildDate;
				
				/**
				 * Kept as a String like the other numeric-looking fields; parse it before doing
				 * arithmetic.
				 */
				@SerializedName("ttl")
				public String ttl;
				
				@SerializedName("location")
				public Location location;
				
				public class Location implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("city")
					public String city;
					
					@SerializedName("country")
					public String country;
					
					@SerializedName("region")
					public String region;
				}
				
				@SerializedName("wind")
				public Wind wind;
				
				public class Wind implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("chill")
					public String chill;
					
					@SerializedName("direction")
					public String direction;
					
					@SerializedName("speed")
					public String speed;
				}
				
				@SerializedName("atmosphere")
				public Atmosphere atmosphere;
				
				public class Atmosphere implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("humidity")
					public String humidity;
					
					@SerializedName("pressure")
					public String pressure;
					
					@SerializedName("rising")
					public String rising;
					
					@SerializedName("visibility")
					public String visibility;
				}
				
				@SerializedName("astronomy")
				public Astronomy astronomy;
				
				public class Astronomy implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("sunrise")
					public String sunrise;
					
					@SerializedName("sunset")
					public String sunset;
				}
				
				@SerializedName("image")
				public Image image;
			
				public class Image implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("title")
					public String title;
					
					@SerializedName("width")
					public String width;
					
					@SerializedName("height")
					public String height;
					
					@SerializedName("link")
					public String link;
					
					@SerializedName("url")
					public String url;
				}
				
				@SerializedName("item")
				public Item item;
				
				public class Item implements Serializable {
					private static final long serialVersionUID = 1L;
					
					@SerializedName("title")
					public String title;
					
					/**
					 * The JSON key "lat" fills ltd and "long" fills lng, so the Java names differ
					 * from the keys you see in the input.
					 */
					@SerializedName("lat")
					public String ltd;
					
					@SerializedName("long")
					public String lng;
					
					@SerializedName("link")
					public String link;
					
					@SerializedName("pubDate")
					public String pubDate;
					
					/**
					 * Current conditions; its code drives both getIconForCondition and
					 * getImageForCondition.
					 */
					@SerializedName("condition")
					public Condition condition;
					
					public class Condition implements Serializable {
						private static final long serialVersionUID = 1L;
						
						@SerializedName("code")
						public String code;
						
						@SerializedName("date")
						public String date;
						
						@SerializedName("temp")
						public String temp;
						
						@SerializedName("text")
						public String text;
					
						/**
						 * Uses the shared static mapper, so the current condition and each
						 * forecast day get the same icon names for the same code.
						 */
						public String getIconForCondition() {
							return YahooMeteo.getIconForCondition(code);
						}
						/**
						 * Works like the static icon mapper but returns the larger image names.
						 * Each icon group gets a "_big" suffix, except icy_rain and light_rain,
						 * which keep the same name. Example: code "26" gives "cloudy_big", while
						 * getIconForCondition gives "cloudy" for the same code.
						 */
						public String getImageForCondition() {
							String image = "info";
							// Integer.parseInt throws NumberFormatException when code is null or
							// not a decimal integer, so a missing code fails here instead of
							// falling to the default.
							switch (Integer.parseInt(code)) {
							case YahooConditionCode.yw_dust:
							case YahooConditionCode.yw_blustery:
							case YahooConditionCode.yw_windy:
							case YahooConditionCode.yw_cloudy: 
							case YahooConditionCode.yw_mostly_cloudy_day:
							case YahooConditionCode.yw_mostly_cloudy_night:
							case YahooConditionCode.yw_partly_cloudy_day:
							case YahooConditionCode.yw_partly_cloudy_night:
							case YahooConditionCode.yw_partly_cloudy: 
								image = "cloudy_big";
								break;
							case YahooConditionCode.yw_snow_flurries:
							case YahooConditionCode.yw_snow:
							case YahooConditionCode.yw_heavy_snow_2:
							case YahooConditionCode.yw_heavy_snow:
							case YahooConditionCode.yw_snow_showers: 
								image = "snow_big";
								break;
							case YahooConditionCode.yw_tornado:
							case YahooConditionCode.yw_tropical_storm:
							case YahooConditionCode.yw_hurricane:
							case YahooConditionCode.yw_severe_thunderstorms: 
							case YahooConditionCode.yw_thunderstorms: 
							case YahooConditionCode.yw_scattered_thunderstorms_2: 
							case YahooConditionCode.yw_scattered_thunderstorms: 
							case YahooConditionCode.yw_isolated_thunderstorms: 
							case YahooConditionCode.yw_thundershowers: 
							case YahooConditionCode.yw_isolated_thundershowers: 
								image = "thunderstorm_big";
								break;
							case YahooConditionCode.yw_clear_night: 
							case YahooConditionCode.yw_sunny:
							case YahooConditionCode.yw_hot:
								image = "sun_big";
								break;
							case YahooConditionCode.yw_fair_night:
							case YahooConditionCode.yw_fair_day:
								image = "partly_sunny_big";
								break;
							case YahooConditionCode.yw_drizzle: 
							case YahooConditionCode.yw_blowing_snow: 
							case YahooConditionCode.yw_scattered_showers:
							case YahooConditionCode.yw_showers_2:
							case YahooConditionCode.yw_showers: 
								image = "shower_big";
								break;
							case YahooConditionCode.yw_light_snow_showers:
							case YahooConditionCode.yw_freezing_rain: 
							case YahooConditionCode.yw_mixed_snow_and_sleet:
							case YahooConditionCode.yw_mixed_rain_and_sleet: 
								image = "sleet_big";
								break;
							case YahooConditionCode.yw_scattered_snow_showers:
							case YahooConditionCode.yw_hail:
							case YahooConditionCode.yw_sleet:
							case YahooConditionCode.yw_freezing_drizzle: 
							case YahooConditionCode.yw_mixed_rain_and_snow: 
								image = "icy_rain";
								break;
							// The same four codes map to "fog" in the icon mapper.
							case YahooConditionCode.yw_cold:
							case YahooConditionCode.yw_foggy: 
							case YahooConditionCode.yw_haze: 
							case YahooConditionCode.yw_smoky: 
								image = "fog_big";
								break;
							case YahooConditionCode.yw_mixed_rain_and_hail:
								image = "light_rain";
								break;
							// Both switches list the same set of codes, so this delegation only
							// runs for codes outside that set, and the icon mapper then returns
							// "info" (for example for 3200, yw_not_available).
							default:
								image = YahooMeteo.getIconForCondition(code);
								break;
							}
							
							return image;
						}	
					}
					
					@SerializedName("description")
					public String description;
					
					/**
					 * Null if the key is absent. Each element is built as a ForecastDay from one
					 * JSON object in the array.
					 */
					@SerializedName("forecast")
					public ArrayList<ForecastDay> forecast;
					/**
					 * One forecast entry. high and low stay Strings, so compare them only after
					 * parsing.
					 */
					public class ForecastDay implements Serializable {
						private static final long serialVersionUID = 1L;
						
						@SerializedName("code")
						public String code;
						
						@SerializedName("date")
						public String date;
						
						@SerializedName("day")
						public String day;
						
						@SerializedName("high")
						public String high;
						
						@SerializedName("low")
						public String low;
						
						@SerializedName("text")
						public String text;
					
						/**
						 * Example: a day with code "32" (yw_sunny) gets "sun"; a day with code
						 * "3200" gets "info".
						 */
						public String getIconForCondition() {
							return YahooMeteo.getIconForCondition(code);
						}
					}
					
					@SerializedName("guid")
					public Guid guid;
					/**
					 * Both values, isPermaLink included, are kept as raw strings, with no boolean
					 * conversion.
					 */
					public class Guid implements Serializable {
						private static final long serialVersionUID = 1L;
						
						@SerializedName("content")
						public String content;
						
						@SerializedName("isPermaLink")
						public String isPermaLink;
					}
				}
			}
		}
	}
	
	/**
	 * Starts from "info" and lets the switch replace it. The cases cover each code from 0 through
	 * 47 exactly once, so a value in that range always gets a named bucket and any other integer
	 * keeps "info". Traced: "26" parses to 26, matches yw_cloudy and returns "cloudy". "35"
	 * matches yw_mixed_rain_and_hail and returns "light_rain".
	 */
	public static String getIconForCondition(String wCode) {
		String icon = "info";
		
		// A null or non-numeric wCode throws NumberFormatException here, before any case is
		// tested.
		switch (Integer.parseInt(wCode)) {
		case YahooConditionCode.yw_dust:
		case YahooConditionCode.yw_blustery:
		case YahooConditionCode.yw_windy:
		case YahooConditionCode.yw_cloudy: 
		case YahooConditionCode.yw_mostly_cloudy_day:
		case YahooConditionCode.yw_mostly_cloudy_night:
		case YahooConditionCode.yw_partly_cloudy_day:
		case YahooConditionCode.yw_partly_cloudy_night:
		case YahooConditionCode.yw_partly_cloudy: 
			icon = "cloudy";
			break;
		case YahooConditionCode.yw_snow_flurries:
		case YahooConditionCode.yw_snow:
		case YahooConditionCode.yw_heavy_snow_2:
		case YahooConditionCode.yw_heavy_snow:
		case YahooConditionCode.yw_snow_showers: 
			icon = "snow";
			break;
		case YahooConditionCode.yw_tornado:
		case YahooConditionCode.yw_tropical_storm:
		case YahooConditionCode.yw_hurricane:
		case YahooConditionCode.yw_severe_thunderstorms: 
		case YahooConditionCode.yw_thunderstorms: 
		case YahooConditionCode.yw_scattered_thunderstorms_2: 
		case YahooConditionCode.yw_scattered_thunderstorms: 
		case YahooConditionCode.yw_isolated_thunderstorms: 
		case YahooConditionCode.yw_thundershowers: 
		case YahooConditionCode.yw_isolated_thundershowers: 
			icon = "thunderstorm";
			break;
		case YahooConditionCode.yw_clear_night: 
		case YahooConditionCode.yw_sunny:
		case YahooConditionCode.yw_hot:
			icon = "sun";
			break;
		case YahooConditionCode.yw_fair_night:
		case YahooConditionCode.yw_fair_day:
			icon = "partly_sunny";
			break;
		// yw_cold is grouped with fog, not with the snow or icy groups.
		case YahooConditionCode.yw_cold:
		case YahooConditionCode.yw_foggy: 
		case YahooConditionCode.yw_haze: 
		case YahooConditionCode.yw_smoky: 
			icon = "fog";
			break;
		// yw_blowing_snow falls in the shower bucket, not the snow bucket; getImageForCondition
		// puts it in the same group.
		case YahooConditionCode.yw_drizzle: 
		case YahooConditionCode.yw_blowing_snow: 
		case YahooConditionCode.yw_scattered_showers:
		case YahooConditionCode.yw_showers_2:
		case YahooConditionCode.yw_showers: 
			icon = "shower";
			break;
		
		case YahooConditionCode.yw_light_snow_showers:
		case YahooConditionCode.yw_freezing_rain: 
		case YahooConditionCode.yw_mixed_snow_and_sleet:
		case YahooConditionCode.yw_mixed_rain_and_sleet: 
			icon = "sleet";
			break;
		case YahooConditionCode.yw_scattered_snow_showers:
		case YahooConditionCode.yw_hail:
		case YahooConditionCode.yw_sleet:
		case YahooConditionCode.yw_freezing_drizzle: 
		case YahooConditionCode.yw_mixed_rain_and_snow: 
			icon = "icy_rain";
			break;
		
		// The only code that produces "light_rain"; getImageForCondition returns the same name for
		// it.
		case YahooConditionCode.yw_mixed_rain_and_hail:
			icon = "light_rain";
			break;
		}
		return icon;
	}
	
	/**
	 * Compile-time int constants, which lets them serve as case labels in both switches. Two
	 * constants used in the same switch must never share a value, because duplicate case labels do
	 * not compile. If you add a code here, add it to both switches as well, or it falls through to
	 * "info".
	 */
	public static final class YahooConditionCode {
		public static final int yw_cloudy = 26;
		public static final int yw_mostly_cloudy_day = 28;
		public static final int yw_mostly_cloudy_night = 27;
		public static final int yw_partly_cloudy_day = 30;
		public static final int yw_partly_cloudy_night = 29;
		public static final int yw_partly_cloudy = 44;
		
		public static final int yw_blowing_snow = 15;
		public static final int yw_heavy_snow_2 = 43;
		public static final int yw_heavy_snow = 41;
		public static final int yw_scattered_snow_showers = 42;
		public static final int yw_light_snow_showers = 14;
		
		public static final int yw_scattered_thunderstorms_2 = 39;
		public static final int yw_scattered_thunderstorms = 38;
		public static final int yw_isolated_thunderstorms = 37;
		public static final int yw_isolated_thundershowers = 47;
		
		public static final int yw_fair_night = 33;
		public static final int yw_fair_day = 34;
		public static final int yw_hot = 36;
		public static final int yw_sunny = 32;
		
		public static final int yw_foggy = 20;
		public static final int yw_haze = 21;
		public static final int yw_smoky = 22;
		
		public static final int yw_thundershowers = 45;
		public static final int yw_scattered_showers = 40;
		public static final int yw_showers = 11;
		public static final int yw_showers_2 = 12;
		
		public static final int yw_mixed_rain_and_hail = 35;
		public static final int yw_hail = 17;
		public static final int yw_mixed_snow_and_sleet = 7;
		public static final int yw_mixed_rain_and_sleet = 6;
		
		public static final int yw_clear_night = 31;
		public static final int yw_sleet = 18;
		public static final int yw_freezing_rain = 10;
		public static final int yw_freezing_drizzle = 8;
		public static final int yw_mixed_rain_and_snow = 5;
		public static final int yw_severe_thunderstorms = 3;
		public static final int yw_thunderstorms = 4;
		public static final int yw_snow = 16;
		public static final int yw_snow_flurries = 13;
		public static final int yw_snow_showers = 46;
		
		public static final int yw_drizzle = 9;
		
		
		public static final int yw_tornado = 0;
		/**
		 * Used in no case label, so this value yields "info" from both mappers.
		 */
		public static final int yw_not_available = 3200;
		public static final int yw_tropical_storm = 1;
		public static final int yw_hurricane = 2;
		
		public static final int yw_cold = 25;
		public static final int yw_windy = 24;
		public static final int yw_blustery = 23;
		/**
		 * yw_dust, with yw_blustery and yw_windy, maps to the cloudy bucket in both mappers.
		 */
		public static final int yw_dust = 19;

	}
}
