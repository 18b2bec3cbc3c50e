/*
 * Shows the image of one webcam, chosen by index from the children of a folder node, and reports
 * taps on it to a TapListener with the folder and the index. The listener comes from setListener
 * or, if none is set by onCreate, from the host activity when it implements TapListener. It is
 * held through a WeakReference, so the fragment does not keep the listener reachable.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;

import java.lang.ref.WeakReference;

/**
 * The picture of the index-th webcam of a folder. A tap on it asks the listener to open the
 * folder's gallery at this picture.
 */
public class WebCamImageFragment extends Fragment implements View.OnClickListener {
	private int index;
	private Node folderNode;
	private WeakReference<TapListener> listener;

	public static Fragment newInstance(int index, Node folderNode) {
		Fragment f = new WebCamImageFragment();
		Bundle args = new Bundle();
		args.putInt("INDEX", index);
		args.putSerializable("NODES", folderNode);
		f.setArguments(args);
		return f;
	}

	public void setListener(Object o) {
		// The cast throws ClassCastException when the object is not a TapListener.
		listener = new WeakReference<TapListener>((TapListener) o);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getArguments().getInt("INDEX");
		folderNode = (Node) getArguments().getSerializable("NODES");
		// A listener set before onCreate takes priority over the activity.
		if (listener == null && getActivity() instanceof TapListener) {
			setListener(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.webcam_single_image, container, false);
		StretchyImageView image = (StretchyImageView) rootView.findViewById(R.id.webcam_image);
		// index must be a valid position in the folder's children. null_icon shows while loading,
		// and no_connection shows when the load fails.
		image.setImageUrl((String) folderNode.children.get(index).getLocalizedValue(Node.Property.IMAGE), R.drawable.no_connection,
				R.drawable.null_icon);
		image.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		listener.get().onClickOnPicture(folderNode, index);
	}
}
