/*
 * Feeds the drawer list from a list of nodes, one row each, showing the node's localized NAME and
 * its localized IMAGE loaded from a URL. Rows use the list_menu_left layout and are recycled. A
 * ViewHolder stored as the row's tag caches the two child views, so findViewById runs only when a
 * row is first inflated.
 */
package com.lanvorix.mountainresort.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.util.ArrayList;

/**
 * The drawer menu: one row per root node, with the node's image and its name in the current
 * language.
 */
public class LeftMenuAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<Node> nodes;

	/**
	 * Cached child views of one row, kept as that row's tag.
	 */
	private class ViewHolder {
		StretchyImageView icon;
		EisTextView label;
	}

	public LeftMenuAdapter(Context context, ArrayList<Node> nodes) {
		this.inflater = LayoutInflater.from(context);
		this.nodes = nodes;
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order and not the node.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_menu_left, parent, false);
			holder = new ViewHolder();
			holder.icon = (StretchyImageView) convertView.findViewById(R.id.icon);
			holder.label = (EisTextView) convertView.findViewById(R.id.label);
			// Every row this adapter inflates gets its holder here, so the else branch can rely on
			// the tag when the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Node node = nodes.get(position);
		holder.label.setText((String) node.getLocalizedValue(Node.Property.NAME));
		// null_icon is both the loading and the fallback image, so a recycled row drops the
		// previous node's picture at once and never keeps it on failure.
		holder.icon.setImageUrl((String) node.getLocalizedValue(Node.Property.IMAGE), R.drawable.null_icon, R.drawable.null_icon);
		return convertView;
	}
}
