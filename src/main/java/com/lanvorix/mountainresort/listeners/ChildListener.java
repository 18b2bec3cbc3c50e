/*
 * Callback interface through which an implementer receives a title string for a top bar.
 */
package com.lanvorix.mountainresort.listeners;

public interface ChildListener {
	void setTitleTopBar(String title);
}
