/*
 * Gson envelope for the language list reply, with the same Status, Verbose and Message fields;
 * Status stays -5 when absent.
 */
package com.lanvorix.mountainresort.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResultLanguagesFromServer {

	
	
	@SerializedName("Result")
	public ArrayList<Language> languages= new  ArrayList<Language>();
	
	
	@SerializedName("Status")
	public int Status=-5;
	
	@SerializedName("Verbose")
	public String Verbose=null;
	
	@SerializedName("Message")
	public String Message_Error=null;

}
