/*
 * Gson-mapped language entry with a Code and a Description, both null until set.
 */
package com.lanvorix.mountainresort.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable {
	@SerializedName("Code")
	public String Code = null;
	@SerializedName("Description")
	public String Description = null;
	
}
