/*
 * Placeholder fragment that only inflates the fragment_not_managed layout and ignores any
 * arguments; FragmentCaster uses it when it cannot create the requested class.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;

/**
 * Shown for a node whose template no screen handles.
 */
public class FragmentNotManaged extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_not_managed, container, false);
	}
}
