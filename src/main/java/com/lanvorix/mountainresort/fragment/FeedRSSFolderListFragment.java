/*
 * Shows an RSS feed as a list inside the general card layout. onCreate reads the index and node
 * from the arguments, and onActivityCreated starts FeedRSSParserAsync on the node's URL with this
 * fragment as listener. A loader sits in the header until onFeedRSSParsed removes it and fills the
 * list. The header image comes from the channel image, or else from the first item that has an
 * image path. Tapping a row passes its position and the full item list to the hosting TapListener
 * activity.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.FeedRssAdapter;
import com.lanvorix.mountainresort.async.FeedRSSParserAsync;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.listeners.FeedRSSParseListener;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisListView;

import java.util.ArrayList;

public class FeedRSSFolderListFragment extends Fragment implements
		FeedRSSParseListener, AdapterView.OnItemClickListener {

	private static final String TAG = FeedRSSFolderListFragment.class
			.getSimpleName();

	public static ArrayList<String> forbiddenProperties = new ArrayList<String>();

	int pos;
	private Node node;

	private FeedRSSBean feeds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** getting fragment index and node from the arguments */
		if (getArguments() != null) {
			// The node must be present in the arguments: onActivityCreated reads its URL without a
			// null check.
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

		String url = (String) node.getLocalizedValue(Node.Property.URL);
		FeedRSSParserAsync feedRSSParserAsync = new FeedRSSParserAsync(
				getActivity(), this, url);
		feedRSSParserAsync.executeConcurrently();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater
				.inflate(R.layout.general_card, container, false);

		// Attaches the loader inside the header; onFeedRSSParsed removes it by id.
		inflater.inflate(R.layout.loader, (ViewGroup) rootView
                .findViewById(R.id.header), true);

		return rootView;
	}

	@Override
	public void onFeedRSSParsed(FeedRSSBean feedRSS) {

		
		// The loader is removed even when parsing returned nothing, so a failed load shows an
		// empty card rather than a spinner.
		if (getView()!=null && getView().findViewById(R.id.imageLoader)!=null) {
			((ViewGroup)getView().findViewById(R.id.header)).removeView(getView().findViewById(R.id.imageLoader));
		}
		
		// Stored before the null checks, so onItemClick reads whatever the last callback
		// delivered, including null.
		feeds = feedRSS;

		Log.i("onFeedRSSParsed", "parsed");

		// With no feed, no channel or a detached view, the list is left without an adapter.
		if (feedRSS != null && feedRSS.channel != null && getView() != null) {

			final EisListView listview = (EisListView) getView().findViewById(
					R.id.list);

			StretchyImageView headerImage = (StretchyImageView) getView()
					.findViewById(R.id.headerImage);

			if (feedRSS.channel.image != null && feedRSS.channel.image.link != null) {
				try {
					headerImage.setImageUrl(feedRSS.channel.image.link);
				} catch (Exception e) {
					Log.e(TAG, "headerImage null");
				}
			} else {
				
				// no channel image: use the first item image found as header
				boolean found = false;

				// Only the first item with a non-empty deductedImgPath is used; later items are
				// not checked.
				for (FeedRSSBean.Channel.Item item : feeds.channel.item) {

					if (item.deductedImgPath!=null && !item.deductedImgPath.equals("")) {
						try {
							headerImage.setImageUrl(item.deductedImgPath);
						} catch (Exception e) {
							Log.e(TAG, "headerImage null");
						}
						found = true;
						break;
					}

				}

				if (!found) {

					// With no header image at all, the list padding is removed so the list starts
					// at the top.
					listview.setPadding(0, 0, 0, 0);
				}
			}

			ListAdapter adapter = new FeedRssAdapter(getActivity(), feedRSS);
			
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);

		}
	}

	/**
	 * The position is used directly as an index into feeds.channel.item, so the adapter rows must
	 * match that list one to one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((TapListener) getActivity()).onTapOnFeedRSS(position,
				feeds.channel.item);

	}
}
