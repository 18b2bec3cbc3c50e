/*
 * Declares tap callbacks for pictures, nodes, picture tokens, tracks and RSS feed items. The
 * list-based callbacks pass a position together with the whole list it indexes.
 */
package com.lanvorix.mountainresort.listeners;

import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.Track;

import java.util.ArrayList;

public interface TapListener {

	void onClickOnPicture(Node node,int currentItem);
	void onTapOnNode(int id,Node node);
	void onPictureToken(String token);
	void onTapOnTrack(int position, ArrayList<Track> tracks);
	void onTapOnFeedRSS(int position, ArrayList<FeedRSSBean.Channel.Item> feed);
}
