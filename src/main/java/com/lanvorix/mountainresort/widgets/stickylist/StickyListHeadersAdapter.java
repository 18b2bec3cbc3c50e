/*
 * Adds section data to a list adapter: neighbouring rows with equal header ids share one header,
 * which is built like a row, with a convertView that can be reused.
 */
package com.lanvorix.mountainresort.widgets.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections: consecutive rows with the same header id share one
 * header, made by getHeaderView.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	/**
	 * Compared with equals between neighbouring rows, so it must not return null.
	 */
	String getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
