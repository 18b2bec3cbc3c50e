/*
 * Single callback that receives one FeedRSSBean, the parsed feed result.
 */
package com.lanvorix.mountainresort.listeners;

import com.lanvorix.mountainresort.beans.FeedRSSBean;

public interface FeedRSSParseListener {
	public void onFeedRSSParsed(FeedRSSBean feedBean);
}
