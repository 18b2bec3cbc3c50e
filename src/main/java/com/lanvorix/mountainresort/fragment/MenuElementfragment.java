/*
 * Shows one menu page. newInstance stores a position and a Node in the fragment arguments, and
 * onCreate reads them back. onCreateView fills the title and the tappable icon from the node's
 * localized name and image, and onActivityCreated writes today's date in the app locale. A tap on
 * the icon reports the stored position to the host activity, which onAttach keeps as a
 * MenuListener and onDestroy releases.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.MenuListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.smartimage.StretchyImageViewTappable;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MenuElementfragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MenuElementfragment.class
			.getSimpleName();
	private Node node;
	private MenuListener menuListener;
	int pos;
	private ViewHolder holder;

	/**
	 * Arguments survive fragment re-creation, so onCreate reads INDEX and NODES back from them
	 * instead of relying on fields set here.
	 */
	public static Fragment newInstance(int num, Node node) {
		Fragment f = new MenuElementfragment();

		Bundle args = new Bundle();
		args.putInt("INDEX", num);
		args.putSerializable("NODES", node);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the host reference, then passes the view tree to Tools.nullViewDrawablesRecursive
		// while getView is still non-null.
		menuListener = null;
		if (getView() != null) {
			Tools.nullViewDrawablesRecursive(getView());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that isn't a MenuListener is only logged, and menuListener stays null.
		if (activity instanceof MenuListener) {
			menuListener = (MenuListener) activity;
		} else {
			Log.e(TAG,
					activity.getClass().getSimpleName()
							+ " should implements MenuListener");
		}

	}
	

	@Override
	public void onClick(View v) {
		// Sends the position from the arguments, not the view id, so the host can tell which
		// page's icon was tapped.
		menuListener.onClickOnButton(pos);
	}

	/**
	 * When creating, retrieve this instance's position and node from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pos = getArguments().getInt("INDEX");
			node = (Node)getArguments().getSerializable("NODES");
		} else {
			// Without arguments, pos falls back to 1 and node to null.
			pos = 1;
			node = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.menu_element_fragment,
				container, false);

		holder = new ViewHolder();
		holder.section = (EisTextView) rootView.findViewById(R.id.section);
		// the menu pager relabels the page from it
		holder.section.setTag(node);
		holder.icon = (StretchyImageViewTappable) rootView.findViewById(R.id.icon);
		holder.date = (EisTextView) rootView.findViewById(R.id.date);
		holder.mountainResortLabel  = (EisTextView) rootView.findViewById(R.id.mountainResortLabel);
		holder.mountains = (StretchyImageView) rootView.findViewById(R.id.mountains);
		
		
		// Relies on the node read in onCreate, and the localized name is cast to String.
		holder.section.setText((String) node
				.getLocalizedValue(Node.Property.NAME));

		final String image_path = (String) node.getLocalizedValue(Node.Property.IMAGE);

		// null_icon is passed both as the placeholder and as the image for a failed load.
		holder.icon.setImageUrl(image_path, R.drawable.null_icon,R.drawable.null_icon);
		
		holder.icon.setImageMountain(holder.mountains, holder.section);

		holder.icon.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The month is abbreviated in the locale from Tools.getCurrentLocale, so the text reads
		// day/abbreviated month/year, with the day not zero-padded.
		SimpleDateFormat month_date = new SimpleDateFormat("MMM", new Locale(Tools.getCurrentLocale(getActivity())));
		Calendar c = Calendar.getInstance();
		String month_name = month_date.format(c.getTime());
		String mydate = c.get(Calendar.DAY_OF_MONTH) + "/" + month_name + "/"
				+ c.get(Calendar.YEAR);
		
		holder.date.setText(mydate);	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	class ViewHolder {
		EisTextView section;
		StretchyImageViewTappable icon;
		EisTextView date; 
		EisTextView mountainResortLabel;
		StretchyImageView mountains;	
		
	}

}
