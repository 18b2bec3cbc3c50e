/*
 * Creates a fragment of the given class by reflection and sets the index and node arguments under
 * Vars.INDEX and Vars.NODES. If instantiation or the cast to Fragment fails, a FragmentNotManaged
 * takes its place and receives the same arguments.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.define.Vars;

/**
 * Builds the fragment class that Tools picked for a node, with the "INDEX" and "NODES" arguments
 * that every fragment's onCreate reads.
 */
public class FragmentCaster {

	public static Fragment newInstance(int index, Node node, Class<?> classToLaunch) {
		Fragment f;
		try {
			f = (Fragment) classToLaunch.newInstance();
		} catch (Exception e) {
			Log.e(FragmentCaster.class.getSimpleName(), "unable to create " + classToLaunch);
			f = new FragmentNotManaged();
		}
		Bundle args = new Bundle();
		args.putInt(Vars.INDEX, index);
		args.putSerializable(Vars.NODES, node);
		f.setArguments(args);
		return f;
	}
}
