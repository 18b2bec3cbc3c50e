/*
 * Holds a push message's text and title, which Gson fills from the JSON keys "Message" and
 * "Title".
 */
package com.lanvorix.mountainresort.pushnotification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushBean implements Serializable {
	
	@SerializedName("Message")
	public String msg;
	
	@SerializedName("Title")
	public String title;	

}
