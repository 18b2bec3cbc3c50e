/*
 * Gson model of an RSS 2.0 channel converted from XML to JSON. Keys starting with "@" hold XML
 * attributes and "$" holds an element's text, as in cloud, category, enclosure, guid and source.
 * Fields without @SerializedName are matched by their Java names. Every value is kept as a String
 * except the image width and height, so numbers and flags such as ttl, port and isPermaLink stay
 * as text.
 */
package com.lanvorix.mountainresort.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedRSSBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The whole feed sits under a single top-level "channel" key.
	 */
	@SerializedName("channel")
	public Channel channel = null;

	/**
	 * The nested classes are inner classes. Serializing any of them also writes the instances that
	 * enclose it, which works because every enclosing class is Serializable too.
	 */
	public class Channel implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("title")
		public String title = null;
		@SerializedName("link")
		public String link = null;
		@SerializedName("description")
		public String description = null;
		@SerializedName("language")
		public String language = null;
		@SerializedName("rating")
		public String rating = null;
		@SerializedName("copyright")
		public String copyright = null;
		@SerializedName("pubDate")
		public String pubDate = null;
		@SerializedName("lastBuildDate")
		public String lastBuildDate = null;
		@SerializedName("generator")
		public String generator = null;
		@SerializedName("docs")
		public String docs = null;
		@SerializedName("cloud")
		public Cloud cloud = null;
		/**
		 * In RSS, ttl is a number of minutes, kept here as unparsed text.
		 */
		@SerializedName("ttl")
		public String ttl = null;
		@SerializedName("managingEditor")
		public String managingEditor = null;
		@SerializedName("webMaster")
		public String webMaster = null;
		@SerializedName("skipHours")
		public SkipHours skipHours = null;
		@SerializedName("skipDays")
		public SkipDays skipDays = null;
		@SerializedName("image")
		public Image image = null;
		@SerializedName("textInput")
		public TextInput textInput = null;
		/**
		 * Each element of the JSON "item" array becomes one Item.
		 */
		@SerializedName("item")
		public ArrayList<Item> item = null;
		
		public class Cloud implements Serializable {
			private static final long serialVersionUID = 1L;
			/**
			 * In RSS the cloud element's settings are attributes, hence the "@" keys.
			 */
			@SerializedName("@domain")
			public String domain = null;
			@SerializedName("@port")
			public String port = null;
			@SerializedName("@path")
			public String path = null;
			@SerializedName("@registerProcedure")
			public String registerProcedure = null;
			@SerializedName("@protocol")
			public String protocol = null;
		}
		
		public class SkipHours implements Serializable {
			private static final long serialVersionUID = 1L;
			public String  hour = null;
		}
		
		public class SkipDays implements Serializable {
			private static final long serialVersionUID = 1L;
			public String  day = null;
		}
		
		public class Image implements Serializable {
			private static final long serialVersionUID = 1L;
			public String title = null;
			public String url = null;
			public String link = null;
			public String description = null;
			/**
			 * These two are ints, so an absent value reads as 0 rather than null.
			 */
			public int width;
			public int height;
		}
		
		public class TextInput implements Serializable  {
			private static final long serialVersionUID = 1L;
			public String title = null;
			public String description = null;
			public String name = null;
			public String link = null;
		}
		
		public class Item implements Serializable {
			private static final long serialVersionUID = 1L;
			public String title = null;
			public String link = null;
			public String description = null;
			public String author = null;
			/**
			 * An Item built with its constructor starts with empty Category, Enclosure and Guid
			 * objects, while source stays null.
			 */
			public Category category = new Category();
			public String comments = null;
			public Enclosure enclosure = new Enclosure();
			public Guid guid = new Guid();
			public String pubDate = null;
			public Source source = null;
			/**
			 * The feed has no such key; this field is for a path the app fills in itself.
			 */
			public String deductedImgPath= null;
			
			public class Category  implements Serializable {
				private static final long serialVersionUID = 1L;
				@SerializedName("@domain")
				public String domain = null;
				@SerializedName("$")
				public String value = null;
			}
			
			public class Enclosure  implements Serializable {
				private static final long serialVersionUID = 1L;
				@SerializedName("@url")
				public String url = null;
				@SerializedName("@length")
				public String length = null;
				@SerializedName("@type")
				public String type = null;
			}
			
			public class Guid  implements Serializable {
				private static final long serialVersionUID = 1L;
				/**
				 * The flag is kept as the text "true" or "false", not as a boolean.
				 */
				@SerializedName("@isPermaLink")
				public String isPermaLink = null;
				@SerializedName("$")
				public String value = null;
			}
			
			public class Source implements Serializable {
				private static final long serialVersionUID = 1L;
				@SerializedName("@url")
				public String url = null;
				@SerializedName("$")
				public String value = null;
			}
		}
		
	}

}
