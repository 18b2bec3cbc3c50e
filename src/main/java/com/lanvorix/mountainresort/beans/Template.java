/*
 * Describes the properties a node type may carry, each with per-language labels, an Order and
 * allowed values, as received from the server. sortPopertyByOrder fills indexToKey, which maps a
 * display position to a property key. Until it runs, getKeyAtIndex returns null for every index.
 * After addProperty, the index does not include the new key until sortPopertyByOrder runs again.
 */
package com.lanvorix.mountainresort.beans;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Template implements  Serializable  {
	

	private static final long serialVersionUID = 1L;
	
	@SerializedName("Id")
	public int id=-1;
	
	@SerializedName("Name")
	public String name=null;
	
	@SerializedName("Type")
	public int type=-1;
	
	@SerializedName("Properties")
	public HashMap<String, Labels> properties= new HashMap<String, Labels>();
	
	
	/**
	 * Scratch list for sorting, rebuilt on each sort.
	 */
	ArrayList<Labels> list= new ArrayList<Labels>();
	
	EisSparseArray indexToKey= new EisSparseArray();
	
	
	public String getKeyAtIndex(int index){
		return indexToKey.get(index);
	}
	
	
	 
	
	/**
	 * propertyKey must be present, since its Labels is read without a check. Returns an empty list
	 * when allowedValues is null; otherwise returns the current-language entry cast to a list,
	 * which is null if that language is absent.
	 */
	public ArrayList<String> getLocalizedAllowedValuesByPropertyKey(String propertyKey){
		Object obj= properties.get(propertyKey).allowedValues;
		
		ArrayList<String> localizedAllowedValues=new ArrayList<String>();
		if(obj!=null){
			Labels label= properties.get(propertyKey);
			HashMap<String, Object> allowedValues= label.allowedValues; 
			 localizedAllowedValues= (ArrayList<String>) allowedValues.get(DefApp.getInstance().getCurrentLanguage().Code);
			
		
		}
		
		return localizedAllowedValues;
	}
	
	
	/**
	 * Adds a label of Type 0 with the same text for every permitted language. Order is the count
	 * before insertion, so with 3 properties the new one gets Order 3 and sorts first; replacing
	 * an existing key does not raise the count.
	 */
	public void addProperty(String KEY,String lableLocalized){
		Labels label= new Labels();
		label.name=KEY;
		label.Type=0;
		HashMap<String, String>  labelLocalized= new HashMap<String, String>();
		for(int i=0;i<DefApp.getInstance().getPermittedLanguagesSize();i++){
			labelLocalized.put(DefApp.getInstance().getLanguageCode(i), lableLocalized);
			
		}
		label.labels=labelLocalized;
		label.allowedValues= new HashMap<String, Object>();
		label.Order=properties.size();
		this.properties.put(KEY, label);
	}
	
	
	 /**
	  * Null when properties is null, when the key is missing (the exception is swallowed) or when
	  * the current language has no label.
	  */
	 public Object getLocalizedLabel(String propertyName){
		 Object ret=null;
		if(properties!=null){
			try {
				Labels label= properties.get(propertyName);
				ret= label.labels.get(DefApp.getInstance().getCurrentLanguage().Code);
			} catch (Exception e) {
			}
			
		}
		return ret;
	}
	
	// Rebuilds the index-to-key map with properties sorted by descending Order
	public void sortPopertyByOrder() {
        
        list = new ArrayList<Labels>();
        indexToKey= new EisSparseArray();
        
        if(properties !=null){
	        Iterator<?> it = properties.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry<?,?> pairs = (Map.Entry<?, ?>)it.next();
	           
	            list.add((Labels) pairs.getValue());
	            
	           
	        }
        }

       

        // Compares right to left for descending Order: Orders 1, 5 and 3 give index 0 to Order 5,
        // index 1 to 3 and index 2 to 1.
        Collections.sort(list, new Comparator<Labels>() {
			@Override
			public int compare(Labels  lh, Labels  rh) {
				return new Integer(rh.Order).compareTo(lh.Order);
			}});
        
        for(int i=0;i<list.size();i++){
        	Labels currlabel=list.get(i);
        	if(properties !=null){
        		Iterator<?> it = properties.entrySet().iterator();
        		while (it.hasNext()) {
        			Map.Entry<?,?> pairs = (Map.Entry<?, ?>)it.next();
        			
        			// Labels does not override equals, so this matches the same instance and finds
        			// the key that owns each sorted label.
        			if(pairs.getValue().equals(currlabel)){
        				indexToKey.put(i, (String)pairs.getKey());
        			}
        		}
        	}
        }
    }
	
	/**
	 * Data for one property: text per language code, a sort position in Order, and allowed values
	 * per language code.
	 */
	public class Labels implements Serializable {

		
		private static final long serialVersionUID = 1L;
		
		@SerializedName("Labels")
		public HashMap<String, String> labels= new HashMap<String, String>();
		
		@SerializedName("Name")
		public String name=null;
		
		@SerializedName("Type")
		public int Type=-1;
		
		@SerializedName("Order")
		public int Order=-1;
		
		@SerializedName("AllowedValues")
		public HashMap<String, Object> allowedValues= new HashMap<String, Object>();

	}
	
	 /**
	  * SparseArray of property keys that also declares Serializable.
	  */
	 public class EisSparseArray extends SparseArray<String>   implements Serializable{

		private static final long serialVersionUID = 1L;}
	
}
