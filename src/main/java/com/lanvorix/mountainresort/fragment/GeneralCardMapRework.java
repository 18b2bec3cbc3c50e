/*
 * Shows a node as a card: a header image when the node has one, and its properties listed by
 * PropertiesAdapter, without the names in forbiddenProperties. The node comes from the Vars.NODES
 * argument, read in onCreate.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.PropertiesAdapter;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisListView;

import java.util.ArrayList;

/**
 * A slope's, lift's or service's properties, as GeneralCard lists them, without the map's own
 * properties that Tools puts in forbiddenProperties for the node's template.
 */
public class GeneralCardMapRework extends Fragment {

	/**
	 * Static, so every instance shares one list; the adapter receives whatever the list holds when
	 * onCreateView runs.
	 */
	public static ArrayList<String> forbiddenProperties = new ArrayList<String>();

	private Node node;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		node = (Node) getArguments().getSerializable(Vars.NODES);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.general_card_map_fragment, container, false);
		String imagePath = (String) node.getLocalizedValue(Node.Property.IMAGE);
		// An empty path starts no load and leaves the header image as the layout defines it.
		if (imagePath.length() > 0) {
			((StretchyImageView) rootView.findViewById(R.id.headerImage)).setImageUrl(imagePath);
		}
		((EisListView) rootView.findViewById(R.id.list)).setAdapter(new PropertiesAdapter(getActivity(), node, forbiddenProperties));
		return rootView;
	}
}
