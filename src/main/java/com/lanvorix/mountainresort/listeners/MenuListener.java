/*
 * Declares callbacks for the menu going down with an id and coming up, and for a button click
 * identified by screen id.
 */
package com.lanvorix.mountainresort.listeners;

public interface MenuListener {

	void onMenuIsDown(int id);

	void onMenuIsUp();

	void onClickOnButton(int screenId);
}
