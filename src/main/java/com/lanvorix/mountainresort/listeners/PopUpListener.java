/*
 * Single callback that receives a Node together with a token string when its properties are
 * tapped.
 */
package com.lanvorix.mountainresort.listeners;

import com.lanvorix.mountainresort.beans.Node;

public interface PopUpListener {
	void tapOnProperties(Node node,String token);
}
