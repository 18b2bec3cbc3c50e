/*
 * Holds one content node received from the server as JSON and derives display data from it. Each
 * property maps a key to a map from language code to text, and getLocalizedValue picks the current
 * language with fallbacks; most other lookups go through it. The node's template, found through
 * DefApp by id_template, decides which keys are kept by clean, the order of keys by index, the
 * labels, and which property names an icon. The templates must therefore be loaded before these
 * methods run. Icons become drawable resource ids, looked up by name at run time.
 */
package com.lanvorix.mountainresort.beans;

import android.content.Context;
import android.util.Log;

import com.lanvorix.mountainresort.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Node implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Ids default to -1 when the JSON omits them.
	 */
	@SerializedName("Id")
	public int id=-1;
	
	/**
	 * Key used with DefApp to find this node's Template; every icon, label and key-by-index method
	 * depends on it.
	 */
	@SerializedName("Template")
	public int id_template=-1;
	
	@SerializedName("IdParentElement")
	public int id_parent_element=-1;
	
	/**
	 * Property key to per-language values: each LanguageMap maps a language code such as "ita" or
	 * "eng" to text.
	 */
	@SerializedName("Properties")
	public HashMap<String, LanguageMap> properties= new HashMap<String, Node.LanguageMap>();
	
	
	 public ArrayList<Node> children=new ArrayList<Node>();
	 /**
	  * Cache for getLatLong: null until the first call, then returned as is, even if properties
	  * change later.
	  */
	 public ArrayList<String> arraysLatLong=null;
	
	 
	 /**
	  * Property keys exactly as they appear in node and template maps; lookups are case-sensitive.
	  */
	 public static class Property{
		 
		 public static String VISIBILITY="Visibility";
		 public static String PRESSURE="Pressure";
		 public static String SUNRISE="Sunrise";
		 public static String SUNSET="Sunset";
		 public static String VIEW_PAGER="ViewPager";
		 
		 //post
		 public static String TYPE="Type";
		 public static String ORDER="Order";
		 public static String IMAGE="Image";
		 public static String ICON_IMAGE="Icon_image";
		 public static String NAME="Name";
		 public static String NOTES="Notes";
		 
		 //SLOPES
		 public static String DIFFICULTY="Difficulty";
		 
		 //LIFTS
		 public static String LIFT_TYPE="List_image";
		 
		 //SERVICE
		 public static String SERVICE_IMAGE="Service_img";
		 public static String SERVICE_ADDRESS="Address";
		 public static String WEBSITE="Website";
		 public static String EMAIL="Email";
		 public static String TEL="Tel";
		 public static String FAX="Fax";
		 public static String CELL="Cell";
		 public static String DESCRIPTION_INFO="Description/Info";
		 
		 //METEO
		 public static String ACTUAL_TEMPERATURE="Current_temp";
		 /**
		  * Shares its key with WIND, so both read the same property.
		  */
		 public static String ACTUAL_WIND="Wind";
		 public static String MAX_SNOW="Max_snow";
		 public static String HUMIDITY="Humidity";
		 public static String CONDITION="Condition";
		 
		 //DAY_NIGHT
		 public static String MIN_TEMP="Min_temp";
		 public static String MAX_TEMP="Max_temp";
		 
		 
		 public static String LAST_SNOWFALL="Last_snowfall";
		 public static String LAST_SNOWFALL_HEIGHT="Last_snowfall_height";
		 public static String SNOW_QUALITY="Snow_quality";
		 public static String AVALANCHE_RISK="Avalanche_risk";
		 public static String ROADS_CONDITION="Roads_condition";
		 public static String WIND="Wind";
		 public static String YAHOO_LOCATION_ID="YahooLocationId";
		 public static String BODY="Body";
		 public static String LINK="Link";
		 
		 public static String DATE="Date";
		 
		 
		 
		 public static String LAT_LONG="lat_long";
		 
		 
		 public static String ALTITUDE_START="Altitude_start";
		 public static String ALTITUDE_END="Altitude_arrival";
		 
		 public static String LENGHT="Length";
		 public static String STATUS="Status";
		 public static String NUMBER="Number";
		 public static String STATUS_IMAGE="Status_image";
		 public static String INFO="Info";
		 public static String CODE="Code";
		 public static String LIFT_SPECIFICATION="Lift_specification";
		 public static String URL="url";
		
	}
	
	 
	 /**
	  * Template names, compared with the template name after lowercasing, so these constants must
	  * stay lowercase to match.
	  */
	 public static class NodeType{
			
			public static int MENU_NODE=0;
			public static String SKI_AREA="skiarea";
			
			public static String LIFTS_FOLDER="skiliftsystems";
			/**
			 * Accepted as an alternative lift card name wherever lift cards are checked.
			 */
			public static String LIFTS_CARD_2="skilisftsystem";
			public static String LIFTS_CARD="skiliftsystem";
			
			public static String SLOPES_FOLDER="skislopes";
			public static String SLOPES_CARD="skislope";
			
			public static String MAP="map";
			
			public static String METEO="weatherforecast";
			public static String METEO_CARD="weatherforecastcard";
			public static String METEO_CARD_AUTOMATED="weatherforecastautocard";
			
			public static String SERVICES="services";
			public static String SERVICES_FOLDER="servicefolder";
			public static String SERVICES_CARD="servicecard";
			
			public static String NEWS="newsmenu";
			public static String NEWS_FOLDER="newsfolder";
			public static String NEWS_CARD="newscard";
			
			public static String WEBCAM="webcam";
			public static String WEBCAM_FOLDER="webcamfolder";
			public static String WEBCAM_CARD="webcamcard";
			
			public static String SETTINGS="settings";
			
			public static String PHOTO="photo";
			
			public static String SKIPASS="skipass";
			public static String RATE_FOLDER="ratefolder";
			public static String RATE_CARD="ratecard";
			
			public static String UNIVERSITY="university";
			public static String INSURANCE="insurance";
		
			public static String PERFORMANCE="performancemenu";
			
			public static String WEBVIEWMENU="webviewmenu";
			public static String WEBVIEW="webview";
			
			public static String FEEDRSSMENU="rssmenu";
			public static String FEEDRSS_CARD="rsscard";
	};
	
	
	/**
	 * Returns a drawable id for the list icon. Five template types get a fixed drawable by name.
	 * Every other type reads a property (Image by default, Service_img for service cards,
	 * Difficulty for slopes, List_image for lifts) and uses its localized text as the drawable
	 * name: a Difficulty of "red" loads R.drawable.red if it exists. A template for id_template
	 * must exist, since its name is read without a check.
	 */
	public int getImageIcon(Context svContext){
		String icon_image_name_to_seach=Property.IMAGE;
		// Default kept when the property-based lookup finds no drawable.
		int resImageIcon = R.drawable.transparent;
		 String currType = DefApp.getInstance().getTemplateFromIdTemplate(this.id_template).name.toLowerCase();
		 if(currType.equals(NodeType.SERVICES_CARD)){
			 icon_image_name_to_seach=Property.SERVICE_IMAGE;
		 }else if(currType.equals(NodeType.SLOPES_CARD)){
			 icon_image_name_to_seach=Property.DIFFICULTY;
		 }
		 else if(currType.equals(NodeType.LIFTS_CARD) || currType.equals(NodeType.LIFTS_CARD_2)){
			 icon_image_name_to_seach=Property.LIFT_TYPE;
		 }
		 
		 // Fixed icons are assigned as looked up, so a missing drawable gives id 0 rather than the
		 // transparent default.
		 if(currType.equals(NodeType.WEBCAM_CARD)){
			 String keytofind="webcam_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
					 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.NEWS_CARD)){
			 String keytofind="news";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
					 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.RATE_CARD)){
			 String keytofind="skipass_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.UNIVERSITY)){
			 String keytofind="skipass_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.INSURANCE)){
			 String keytofind="skipass_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 resImageIcon=rid;
		 } else if(((String)getLocalizedValue(icon_image_name_to_seach))!=null){
			 // Resource names cannot contain '&', so it is mapped to '_': a value of "a&b" looks
			 // up drawable a_b.
			 String keytofind=((String)getLocalizedValue(icon_image_name_to_seach)).replace("&","_");
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 if (rid != 0) resImageIcon=rid; // no such drawable: transparent
		 }
		return resImageIcon;
	}
	
	
	
	public static class Define{
		public static String OPEN="open";
		public static String CLOSED="closed";
		public static String BLUE="blue";
		public static String RED="red";
		public static String BLACK="black";
		
		
	}
	
	/**
	 * Same lookup as getImageIcon, but for the title image. Service, slope and lift cards read
	 * Status, and both weather card types read Icon_image. News, rate, university and insurance
	 * cards get fixed drawables, while webcam cards fall through to the Image property.
	 */
	public int getImageForTitle(Context svContext){
		String icon_image_name_to_seach=Property.IMAGE;
		int resImageIcon = R.drawable.transparent;
		 String currType = DefApp.getInstance().getTemplateFromIdTemplate(this.id_template).name.toLowerCase();
		 if(currType.equals(NodeType.SERVICES_CARD)){
			 icon_image_name_to_seach=Property.STATUS;
		 }else if(currType.equals(NodeType.SLOPES_CARD)){
			 icon_image_name_to_seach=Property.STATUS;
		 }
		 else if(currType.equals(NodeType.LIFTS_CARD) || currType.equals(NodeType.LIFTS_CARD_2)){
			 icon_image_name_to_seach=Property.STATUS;
		 }else if(currType.equals(NodeType.METEO_CARD)){
			 icon_image_name_to_seach=Property.ICON_IMAGE;
		 }else if(currType.equals(NodeType.METEO_CARD_AUTOMATED)){
			 icon_image_name_to_seach=Property.ICON_IMAGE;
		 }
		 
		 if(currType.equals(NodeType.NEWS_CARD)){
			 String keytofind="news";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
					 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.RATE_CARD)){
			 String keytofind="skipass_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.UNIVERSITY)){
			 String keytofind="skipass_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 resImageIcon=rid;
		 }else if(currType.equals(NodeType.INSURANCE)){
			 String keytofind="skipass_mini";
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 resImageIcon=rid;
		 } else if(((String)getLocalizedValue(icon_image_name_to_seach))!=null){
			 String keytofind=((String)getLocalizedValue(icon_image_name_to_seach)).replace("&","_");
			 int rid = svContext.getResources().getIdentifier(keytofind, "drawable",
			 				          svContext.getPackageName());
			 if (rid != 0) resImageIcon=rid; // no such drawable: transparent
		 }
		return resImageIcon;
	}
	
	
	// Removes the properties that the node's template doesn't define
	public void clean() {

		// Keys are gathered first and removed afterwards, because removing from the map while
		// iterating its entry set would throw ConcurrentModificationException. With no template,
		// or one without properties, nothing is removed. Any exception is logged and swallowed.
		try {
			
			Template my_template = DefApp.getInstance().getTemplateFromIdTemplate(this.id_template);
			
			Iterator<?> it = this.properties.entrySet().iterator();
			ArrayList<String>keysToErase= new ArrayList<String>();
		    while (it.hasNext()) {
		        Map.Entry<?,?> pairs = (Map.Entry<?, ?>)it.next();
		        String keyNode=(String)pairs.getKey();
		        if(null!=my_template){
		        	if(null!=my_template.properties){
		        		if(!my_template.properties.containsKey(keyNode)){
		        			keysToErase.add(keyNode);
		        		}
		        	}
		        }
		    }
		    Iterator<String> it_keys = keysToErase.iterator();
		    while(it_keys.hasNext()){
		    	 String actualKeyToErase=it_keys.next();
		    	 this.properties.remove(actualKeyToErase);
		    }
			
		} catch (Exception e) {
			Log.e("Node", "error on clean node");
		}
		
	}
	
	/**
	 * Key at a display position of the template's sorted properties; "" when no template is found,
	 * and null when the template has no key at that index.
	 */
	public String getKeyAtIndex(int index){
		String keyForIndex="";
		Template t= DefApp.getInstance().getTemplateFromIdTemplate(this.id_template);
		if(t!=null){
			keyForIndex=t.getKeyAtIndex(index);
		}
		return keyForIndex;
	}
	
	
	
	/**
	 * Current-language label for the key at index. Gives "" if the lookup throws, but can still be
	 * null when the template has no label for that key or language.
	 */
	public String getLabelByPropertyIndex(int index){
		String key=getKeyAtIndex(index);
		String ret="";
		try {
			ret= (String)DefApp.getInstance().getTemplateFromIdTemplate(this.id_template).getLocalizedLabel(key);
		} catch (Exception e) {
		}
		return ret;
	}
	
	
	
	/**
	 * Unlike getLabelByPropertyIndex, this needs the template to exist, and it returns null for a
	 * missing label.
	 */
	public String getLabelByPropertyName(String key){
		String ret=(String)DefApp.getInstance().getTemplateFromIdTemplate(this.id_template).getLocalizedLabel(key);
		return ret;
	}
	
	/**
	 * Slope cards show their Number property on the icon; for other types the lookup uses an empty
	 * key. The context is not used.
	 */
	public  String getLabelForIcon(Context svContext){
		String icon_image_name_to_seach="";
		 String currType = DefApp.getInstance().getTemplateFromIdTemplate(this.id_template).name.toLowerCase();
		 if(currType.equals(NodeType.SLOPES_CARD)){
			 icon_image_name_to_seach=Property.NUMBER;
		 }
		 return (String)this.getLocalizedValue(icon_image_name_to_seach);
	}
	
	/**
	 * Lift cards show their Code property beside the icon; other types behave as in
	 * getLabelForIcon.
	 */
	public String getLabelForIconLeft(Context svContext){
		String icon_image_name_to_seach="";
		
		 String currType = DefApp.getInstance().getTemplateFromIdTemplate(this.id_template).name.toLowerCase();
		 if(currType.equals(NodeType.LIFTS_CARD)  || currType.equals(NodeType.LIFTS_CARD_2)){
			 icon_image_name_to_seach=Property.CODE;
		 }
		 return (String)this.getLocalizedValue(icon_image_name_to_seach);
	}
	

	/**
	 * On the first call, splits lat_long on single spaces, so "46.1 11.2 900" gives three strings;
	 * a missing property caches an empty list. The same list object is returned on every later
	 * call.
	 */
	public ArrayList<String> getLatLong(){
		if(arraysLatLong==null){
			arraysLatLong=new ArrayList<String>();
			 if(this.properties.containsKey(Property.LAT_LONG)){
				 String [] triple = ((String)getLocalizedValue(Property.LAT_LONG)).split(" ");
				 for(int i=0;i<triple.length;i++){
					 arraysLatLong.add(triple[i]);	 
				 }
				 
				 
			 }
		}
		return  arraysLatLong;
	}
	
	// Value in the current language, falling back to "ita", then "eng", then ""
	public Object getLocalizedValue(String key){
		// Never returns null, so callers cast to String without checks; a missing key and a key
		// with none of the three languages both give "".
		Object o=null;
		if(properties!=null){
			// Stored values are LanguageMap, a HashMap subclass, so the cast holds.
			HashMap<String, String> values = (HashMap<String, String>) properties.get(key);
			if(values!=null){
				o= values.get(DefApp.getInstance().getCurrentLanguage().Code);
				if(o==null){
					o=values.get("ita");
					if(o==null){
						o=values.get("eng");
					}
				}
			}
			
		}
		if(o==null){
			return "";
		}else{
			return o;
		}
	}
	
	
	/**
	 * Like getLocalizedValue, but keyed by template index. Returns null when there is no template
	 * or no key at that index, and "" only when the key lacks all three languages.
	 */
	public Object getLocalizedValueByIndex(int index){
		Object ret=null;
		if(properties!=null){
			String keyForIndex="";
			Template t= DefApp.getInstance().getTemplateFromIdTemplate(this.id_template);
			if(t!=null){
			
				keyForIndex=t.getKeyAtIndex(index);
				if(keyForIndex!=null){
					HashMap<String, String> values = (HashMap<String, String>) properties.get(keyForIndex);
					// A key the node lacks is treated as an empty map and so ends up as "".
					values=(values==null)?new HashMap<String, String>():values;
					ret= values.get(DefApp.getInstance().getCurrentLanguage().Code);
					if(ret==null){
						ret=	values.get("ita");
						if(ret==null){
							ret=values.get("eng");
							ret=(ret==null)?"":ret;
						}
					}
				}
			}
			
		}
		return ret;
	}

	
	
	 /**
	  * Stores the same value under every permitted language code and replaces any values already
	  * held for KEY. With "ita" and "eng" permitted, both map to value.
	  */
	 public void setPropertyKeyAndValue(String KEY,String value){
		 LanguageMap    lm= new Node.LanguageMap();
		 for(int i=0;i<DefApp.getInstance().getPermittedLanguagesSize();i++){
			 lm.put(DefApp.getInstance().getLanguageCode(i), value);
		 }
		 this.properties.put(KEY, lm );
	 }
	

	 
	 /**
	  * Language code to text for one property.
	  */
	 private class LanguageMap extends HashMap<String, String> implements Serializable{
		 
		private static final long serialVersionUID = 1L;
		
	 }
	
}
