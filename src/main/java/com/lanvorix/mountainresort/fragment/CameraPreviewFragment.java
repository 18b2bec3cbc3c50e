/*
 * Shows the picture file whose path is passed to newInstance, decoded whole with BitmapFactory on
 * the main thread. While the view exists, the host activity's share button is tied to that file.
 * The host must implement ShareListener: onAttach casts it, and onCreateView and onDestroyView
 * call it in pairs.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.listeners.ShareListener;

/**
 * The picture just saved, full size, with the top bar's share button enabled for its file while
 * the preview is open.
 */
public class CameraPreviewFragment extends Fragment {
	private String filePath;
	private ShareListener shareListener;

	public static Fragment newInstance(String filePath) {
		Fragment f = new CameraPreviewFragment();
		Bundle args = new Bundle();
		args.putString(Vars.IMAGE_PATH, filePath);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity is not a ShareListener.
		shareListener = (ShareListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path comes from the arguments, so it is still available after the fragment is
		// recreated.
		filePath = getArguments().getString(Vars.IMAGE_PATH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.camera_preview_fragment, container, false);
		((ImageView) rootView.findViewById(R.id.picturePreview)).setImageBitmap(BitmapFactory.decodeFile(filePath));
		// Enabled each time the view is created and removed in onDestroyView, so the button
		// follows the view's lifetime and not the fragment's.
		shareListener.enableShareButton(filePath);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// This pairs with the enable call in onCreateView, so the share button is removed whenever
		// the preview's view goes away.
		shareListener.removeShareButton();
		super.onDestroyView();
	}
}
