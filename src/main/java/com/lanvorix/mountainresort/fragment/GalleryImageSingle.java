/*
 * Shows one gallery image full size. The node passed to newInstance is read back in onCreate, and
 * its localized IMAGE URL is loaded into a StretchyImageView.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;

/**
 * One picture of the gallery, full size.
 */
public class GalleryImageSingle extends Fragment {
	private Node node;

	public static Fragment newInstance(Node node) {
		Fragment f = new GalleryImageSingle();
		Bundle args = new Bundle();
		args.putSerializable("NODES", node);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		node = (Node) getArguments().getSerializable("NODES");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Following the argument order of fallback then loading, null_icon shows while the image
		// loads and no_connection shows when it cannot be fetched.
		View rootView = inflater.inflate(R.layout.gallery_image_single, container, false);
		((StretchyImageView) rootView.findViewById(R.id.singleImage)).setImageUrl((String) node.getLocalizedValue(Node.Property.IMAGE),
				R.drawable.no_connection, R.drawable.null_icon);
		return rootView;
	}
}
