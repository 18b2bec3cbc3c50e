/*
 * Shows a node's children as a tappable list under a header image. onCreate reads the node and
 * index from the fragment arguments, and onCreateView loads the node's localized image into the
 * header. onActivityCreated then binds a ListAdapter built from that same node to the list. Each
 * tap is forwarded, with the tapped position and the node, to the hosting activity, which is cast
 * to TapListener.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.ListAdapter;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisListView;

import java.util.ArrayList;

public class GeneralFolderListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = GeneralFolderListFragment.class.getSimpleName();
	public static ArrayList<String> forbiddenProperties = new ArrayList<String>();

	private Node node; // special current node
	private StretchyImageView headerImage;
	int pos; // the index of this fragment

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView, so getView() already holds the inflated layout and
		// onCreate has already set node.
		ListAdapter la = new ListAdapter(getActivity(), node);
		EisListView list = (EisListView) getView().findViewById(R.id.list);
		list.setAdapter(la);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These are the same "INDEX" and "NODES" keys that MapViewFragment.newInstance writes.
		if (getArguments() != null)
		{
			this.pos = getArguments().getInt("INDEX");
			this.node = (Node) getArguments().getSerializable("NODES");
		}
		else
		{
			this.pos = 1;
			this.node = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.general_folder_list_fragment, container, false);

		String imagePath = (String) node.getLocalizedValue(Node.Property.IMAGE);
		this.headerImage = (StretchyImageView) rootView.findViewById(R.id.headerImage);
		this.headerImage.setImageUrl(imagePath);

		return rootView;
	}



	/**
	 * The row position is passed unchanged and the activity resolves it against node; for example,
	 * a tap on the third row sends 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		((TapListener) getActivity()).onTapOnNode(pos, node);
	}
}
