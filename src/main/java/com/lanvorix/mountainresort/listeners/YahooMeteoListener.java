/*
 * Single callback that delivers a received YahooMeteo object to the implementer.
 */
package com.lanvorix.mountainresort.listeners;

import com.lanvorix.mountainresort.beans.YahooMeteo;

public interface YahooMeteoListener {
	public void onMeteoReceived(YahooMeteo meteo);
}
