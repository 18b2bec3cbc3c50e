/*
 * Adapts the item list of an RSS feed's channel to a list view with a single row type, showing
 * each item's title in a general_row_list row. Count, items and rows all read feeds.channel.item
 * directly rather than a copy, so the feed bean and its channel must be set before the list asks
 * for rows.
 */
package com.lanvorix.mountainresort.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisTextView;

public class FeedRssAdapter extends BaseAdapter {

private static final int SINGLE_LAYOUT = 0;
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * One entry per row type: getViewTypeCount returns its length, which is 1, and getView indexes
	 * it with the type constant.
	 */
	int[] layout_for_views = new int[] {
		R.layout.general_row_list
	};
	
	private FeedRSSBean feeds;
	
	public FeedRssAdapter(Context context, FeedRSSBean feeds) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.feeds = feeds;
	}
	
	@Override
	public int getCount() {
		return feeds.channel.item.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.channel.item.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return layout_for_views.length;
	}

	@Override
	public int getItemViewType(int position) {
		return SINGLE_LAYOUT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;

		switch (type) {
		case SINGLE_LAYOUT:
			// Only one view type exists, so any recycled view handed in here carries the
			// ViewHolder tag set in this branch.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[SINGLE_LAYOUT], parent, false);
				holder.status_img = (StretchyImageView) convertView.findViewById(R.id.status_img);
				holder.icon_img = (StretchyImageView) convertView.findViewById(R.id.icon_img);
				holder.label = (EisTextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FeedRSSBean.Channel.Item currItem = this.feeds.channel.item.get(position);
			holder.label.setText(currItem.title);
			holder.icon_img.setVisibility(View.VISIBLE);
			break;
		}

		return convertView;
	}


	public class ViewHolder {
		public EisTextView under_image;
		public StretchyImageView status_img;
		public StretchyImageView icon_img;
		public EisTextView label;
	}
	
}
