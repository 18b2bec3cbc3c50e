/*
 * Builds one card for a feed item passed to newInstance as a Serializable argument. The card shows
 * the title, publication date, the description reduced to plain text, the link, and a header image
 * when the item has an image path. The index is stored in the arguments, but only the item is read
 * back.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisTextView;

/**
 * One feed item: its title, date, image, the description as text and its link.
 */
public class FeedRSSCard extends Fragment {
	private FeedRSSBean.Channel.Item item;

	public static Fragment newInstance(int index, FeedRSSBean.Channel.Item item) {
		Fragment f = new FeedRSSCard();
		Bundle args = new Bundle();
		args.putInt("INDEX", index);
		args.putSerializable("NODES", item);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item is read from the arguments, so the card can be rebuilt after the fragment is
		// recreated.
		item = (FeedRSSBean.Channel.Item) getArguments().getSerializable("NODES");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feedrss_card, container, false);
		((EisTextView) rootView.findViewById(R.id.title)).setText(item.title);
		((EisTextView) rootView.findViewById(R.id.date)).setText(item.pubDate);
		// A missing description becomes empty text. On the next line, img tags are stripped before
		// Html.fromHtml, so no image placeholder reaches the text; the markup is then flattened
		// with toString and trimmed. For example, "<b>Open</b><img src=x>" shows as "Open".
		String description = item.description == null ? "" : item.description;
		((EisTextView) rootView.findViewById(R.id.description)).setText(Html.fromHtml(description.replaceAll("<img[^>]*>", "")).toString().trim());
		((EisTextView) rootView.findViewById(R.id.value)).setText(item.link);
		StretchyImageView image = (StretchyImageView) rootView.findViewById(R.id.headerImage);
		// Without an image path, the header is removed from the layout, so it leaves no empty
		// space.
		if (item.deductedImgPath != null) {
			image.setImageUrl(item.deductedImgPath);
		} else {
			image.setVisibility(View.GONE);
		}
		return rootView;
	}
}
