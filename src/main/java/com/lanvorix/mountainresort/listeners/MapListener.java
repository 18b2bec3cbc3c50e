/*
 * Single callback that passes the Node whose map marker was clicked.
 */
package com.lanvorix.mountainresort.listeners;

import com.lanvorix.mountainresort.beans.Node;

public interface MapListener {
	public void onMarkerClick(Node node);
}
