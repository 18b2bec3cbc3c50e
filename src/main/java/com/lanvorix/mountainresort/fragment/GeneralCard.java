/*
 * Shows one node as a card: a header image and a list of the node's properties. onCreate reads the
 * node from the arguments, and onCreateView looks up the node's template by name to choose the
 * header. For the meteo template it inflates a header with snow, temperature and humidity and uses
 * the image value as a drawable name. For any other template it loads the image value as a URL.
 * onActivityCreated then fills the list with a PropertiesAdapter that skips the shared
 * forbiddenProperties.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.PropertiesAdapter;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisListView;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.util.ArrayList;

public class GeneralCard extends Fragment {

	private static final String TAG = GeneralCard.class.getSimpleName();

	/**
	 * Static, so one list is shared by every GeneralCard and handed to each adapter. Adding an
	 * entry affects all cards.
	 */
	public static ArrayList<String> forbiddenProperties = new ArrayList<String>();

	int pos;

	private Node node;

	private StretchyImageView headerImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** getting fragment index and node from the arguments */
		if (getArguments() != null) {
			pos = getArguments().getInt(Vars.INDEX);
			node = (Node) getArguments().getSerializable(Vars.NODES);

		} else {
			pos = 1;
			node = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so the inflated list is already in place.
		EisListView list = (EisListView) getView().findViewById(R.id.list);

		PropertiesAdapter propertiesAdapter = new PropertiesAdapter(
				getActivity(), node, forbiddenProperties);

		list.setAdapter(propertiesAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater
				.inflate(R.layout.general_card, container, false);

		// Needs a non-null node whose template exists. The name is lowercased before it is
		// compared with METEO_CARD.
		String templateName = DefApp.getInstance()
				.getTemplateFromIdTemplate(node.id_template).name.toLowerCase();
		
		String imagePath = (String) node.getLocalizedValue(Node.Property.IMAGE);

		headerImage = (StretchyImageView) rootView
				.findViewById(R.id.headerImage);

		Log.i(TAG, "imagePath " + imagePath);

		if (templateName.equals(Node.NodeType.METEO_CARD)) {
			
			View headerList = inflater.inflate(R.layout.header_meteo, (ViewGroup) rootView
					.findViewById(R.id.header), true);
			
			EisTextView actualSnow = (EisTextView) headerList.findViewById(R.id.actualSnow); 
			actualSnow
					.setText((String) node
							.getLocalizedValue(Node.Property.MAX_SNOW));
			
			EisTextView actualTemperature = (EisTextView) headerList
					.findViewById(R.id.actualTemperature);
			actualTemperature.setText((String) node
					.getLocalizedValue(Node.Property.ACTUAL_TEMPERATURE));
			
			EisTextView actualHumidity = (EisTextView) headerList
					.findViewById(R.id.actualHumidity);
			actualHumidity
					.setText((String) node
							.getLocalizedValue(Node.Property.HUMIDITY));
			
			// meteo header image is a local drawable named by imagePath
			if (imagePath != null && !imagePath.equals("")) {
				try {
					Log.i(TAG, "img for crash " + imagePath);
					
					// getIdentifier returns 0 when no drawable has this name; it does not throw in
					// that case.
					int resImageIcon = getResources().getIdentifier(
							imagePath, "drawable", getActivity().getPackageName());

					headerImage.setImageResource(resImageIcon);
				} catch (Exception e) {
					Log.e(TAG, "unable to found res id for image header");

				}
			} else {
				Log.e(TAG, "icon_img is null");
			}
		} else if (imagePath != null && !imagePath.equals("")) {
			headerImage.setImageUrl(imagePath);
		}

		return rootView;
	}

}
