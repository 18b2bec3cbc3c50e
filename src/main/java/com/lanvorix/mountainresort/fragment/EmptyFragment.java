package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Has no layout of its own: onCreateView returns an empty view instead of inflating one.
 */
public class EmptyFragment extends Fragment {

	private static final String TAG = EmptyFragment.class.getSimpleName();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
	
		return new View(inflater.getContext());
	}
	
	

}
