/*
 * Object that the web views in this package expose to page JavaScript under the name Android; its
 * one callable method only logs the string it is given.
 */
package com.lanvorix.mountainresort.widgets;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class EisJavascriptInterface {

	private JavascriptListener	listener;
	private static final String	TAG	= EisJavascriptInterface.class.getSimpleName();

	public EisJavascriptInterface(Object parent)
	{
		try
		{
			// A parent that does not implement JavascriptListener throws ClassCastException here,
			// which is caught and logged, leaving listener null.
			listener = (JavascriptListener) parent;
		}
		catch (Exception e)
		{
			Log.e(TAG, "class should implements JavascriptListener");
		}
	}

	public interface JavascriptListener {
	

	}

	/**
	 * From API 17 on, only methods carrying this annotation can be called from page JavaScript;
	 * this one logs its argument appended to the method name.
	 */
	@JavascriptInterface
	public void TestCallNative(String receivedString)
	{
	Log.i(TAG,"TestCallNative"+receivedString);
	}

}
