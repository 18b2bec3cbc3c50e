/*
 * Loads the node's localized URL into an EisWebView through loadDataEis each time the view is
 * created.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.widgets.EisWebView;

/**
 * The page at the node's url, with the loader shown until the page has finished.
 */
public class WebViewCard extends Fragment {
	private Node node;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once in onCreate, and every new view loads the page again from this node.
		node = (Node) getArguments().getSerializable(Vars.NODES);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.webview_card, container, false);
		((EisWebView) rootView.findViewById(R.id.webview)).loadDataEis((String) node.getLocalizedValue(Node.Property.URL));
		return rootView;
	}
}
