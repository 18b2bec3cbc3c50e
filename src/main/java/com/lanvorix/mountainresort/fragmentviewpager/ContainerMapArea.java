/*
 * Hosts the map for a node. It sets the activity's top-bar title to the node's localized name,
 * then places a MapViewFragment for the node and index in its own child container. The node and
 * index come from the Vars.NODES and Vars.INDEX arguments, read in onCreate.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.fragment.MapViewFragment;
import com.lanvorix.mountainresort.listeners.ChildListener;

/**
 * The resort map: a MapViewFragment of every located node that DataParserAsync gathered under the
 * map node. A tap on a marker's info window reaches the activity's onMarkerClick.
 */
public class ContainerMapArea extends Fragment {
	private Node node;
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		node = (Node) getArguments().getSerializable(Vars.NODES);
		index = getArguments().getInt(Vars.INDEX);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_map_area, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The host activity must implement ChildListener, or the cast on the next line throws
		// ClassCastException.
		super.onViewCreated(view, savedInstanceState);
		((ChildListener) getActivity()).setTitleTopBar((String) node.getLocalizedValue(Node.Property.NAME));
		// The child fragment manager ties the map fragment to this fragment's lifetime. replace,
		// rather than add, means a recreated view ends up with a single map in map_R.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.map_R, MapViewFragment.newInstance(node, index));
		ft.commit();
	}
}
