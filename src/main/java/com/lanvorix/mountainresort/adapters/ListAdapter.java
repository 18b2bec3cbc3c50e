/*
 * Shows the children of one Node as general_row_list rows, one row per child in list order.
 * getView only inflates the row and caches its four child views. Filling the row is handed to the
 * row itself, which receives the position, the child node, the holder and the weakly held Context.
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
import com.lanvorix.mountainresort.widgets.GeneralRowLayout;

import java.lang.ref.WeakReference;

public class ListAdapter extends BaseAdapter {
	private Node node;
	private LayoutInflater inflater;
	/**
	 * Kept weakly so the adapter does not keep the Context alive; the reference is passed on to
	 * each row without being resolved here.
	 */
	private WeakReference<Context> context;
	
	public class ViewHolder {
		public EisTextView under_image;
		public StretchyImageView status_img;
		public StretchyImageView icon_img;
		public EisTextView label;
	}
	
	public ListAdapter(Context context, Node node) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = new WeakReference<Context>(context);
		this.node = node;
	}
	
	@Override
	public int getCount() {
		return node.children.size();
	}

	@Override
	public Object getItem(int position) {
		return node.children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node currentNode = node.children.get(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			// The root of this layout must be a GeneralRowLayout, because the row is cast to that
			// type before it is bound.
			convertView = inflater.inflate(R.layout.general_row_list, parent, false);
			holder.under_image = (EisTextView) convertView.findViewById(R.id.under_image);
			holder.status_img = (StretchyImageView) convertView.findViewById(R.id.status_img);
			holder.icon_img = (StretchyImageView) convertView.findViewById(R.id.icon_img);
			holder.label = (EisTextView) convertView.findViewById(R.id.label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		((GeneralRowLayout)convertView).setNodeViewHolder(position, currentNode, holder, context);
		
		return convertView;
	}

	
	
}
