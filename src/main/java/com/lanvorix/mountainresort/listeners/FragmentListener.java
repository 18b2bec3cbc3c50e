/*
 * Declares one no-argument callback, goBack, for implementers to handle backward navigation.
 */
package com.lanvorix.mountainresort.listeners;

public interface FragmentListener{
	public void goBack();
}
