/*
 * Declares callbacks that enable a share button for a given token or remove that button.
 */
package com.lanvorix.mountainresort.listeners;

public interface ShareListener {
	void enableShareButton(String token);
	void removeShareButton();
}
