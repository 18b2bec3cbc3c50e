/*
 * Lists the webcams held as children of one folder node, each row a WebCamRowLayout given the
 * folder and its position. addNode appends straight to the folder's own children list and then
 * refreshes, so the adapter and the node share that list.
 */
package com.lanvorix.mountainresort.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.widgets.WebCamRowLayout;

/**
 * The webcams of a folder, one WebCamRowLayout row each. Rows are added one at a time through
 * addNode, in the folder's order.
 */
public class WebCamListAdapter extends ListAdapter {
	private final LayoutInflater inflater;
	private final Node node;

	public WebCamListAdapter(Context context, Node node) {
		super(context, node);
		this.inflater = LayoutInflater.from(context);
		this.node = node;
	}

	public void addNode(Node webcam) {
		// This changes the node passed to the constructor, so anything else holding that node sees
		// the new webcam too.
		node.children.add(webcam);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.webcam_row_list, parent, false);
		}
		((WebCamRowLayout) convertView).setNode(position, node);
		return convertView;
	}
}
