/*
 * Lists the ResolveInfo entries it is given, one row each, with the entry's label and icon loaded
 * through the PackageManager. Rows use the bean_img_text layout and are reused whenever the widget
 * hands back a convertView.
 */
package com.lanvorix.mountainresort.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.util.List;

/**
 * The apps that can take a shared picture, each shown by its icon and name.
 */
public class ActionAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	private final List<ResolveInfo> actions;

	public ActionAdapter(Context context, List<ResolveInfo> actions) {
		this.inflater = LayoutInflater.from(context);
		// Kept so that getView can load each row's label and icon when the row is shown.
		this.packageManager = context.getPackageManager();
		// The list is held as given, not copied, so changes to it show on the next refresh.
		this.actions = actions;
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row already holds the label and icon views, and getView overwrites both, so a
		// row is inflated only when the widget has none to hand back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bean_img_text, parent, false);
		}
		ResolveInfo action = actions.get(position);
		((EisTextView) convertView.findViewById(R.id.label)).setText(action.loadLabel(packageManager));
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(action.loadIcon(packageManager));
		return convertView;
	}
}
