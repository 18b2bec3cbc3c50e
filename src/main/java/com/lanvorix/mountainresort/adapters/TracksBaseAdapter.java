/*
 * Feeds recorded tracks to a sticky-header list that also supports a section index. Rows are
 * grouped by each Track's getSection string, which also serves as the header id. mSectionIndices
 * and mSectionLetters come from runs of equal consecutive sections, so a section shows once only
 * if the list is ordered by section. The row whose track id equals currTrackID is drawn as
 * recording and has no delete button. Every other row passes its track to the fragment's
 * deleteTrack. restore reloads the fragment's tracksRecorded and rebuilds both section arrays.
 */
package com.lanvorix.mountainresort.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.fragment.PerformanceFolderFragment;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.stickylist.StickyListHeadersAdapter;

import java.util.ArrayList;

public class TracksBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	PerformanceFolderFragment performanceFolderFragment;
	private LayoutInflater mInflater;

	private ArrayList<Track> listTrack;

	private int[] mSectionIndices;
	private String[] mSectionLetters;
	/**
	 * -1 means no track is recording, as long as no track has id -1.
	 */
	public long currTrackID = -1;


	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		EisTextView text;
		TouchHighlightImageButton delete;
		StretchyImageView icon;
		RelativeLayout bg;

	}

	public TracksBaseAdapter(PerformanceFolderFragment performanceFolderFragment, LayoutInflater inflater, ArrayList<Track> listTrack) {
		this.performanceFolderFragment = performanceFolderFragment;
		mInflater = inflater;
		this.listTrack = listTrack;
		// The indices must be computed first, because getSectionLetters reads mSectionIndices.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();

	}

	public void clear() {
		listTrack = new ArrayList<Track>();
		mSectionIndices = new int[0];
		mSectionLetters = new String[0];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listTrack.size();

	}

	@Override
	public String getHeaderId(int position) {
		// Consecutive rows with the same section string share one header.
		return listTrack.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {

			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.track_header_list, parent, false);
			holder.text = (EisTextView) convertView.findViewById(R.id.label);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// set header text as the track's section
		String headerText = listTrack.get(position).getSection();
		holder.text.setText(headerText);

		return convertView;
	}
	@Override
	public Object getItem(int position) {
		return listTrack.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with 3 sections, a request for 7 returns the start of
		// section 2, and a request for -1 returns the start of section 0.
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Example with indices [0, 4, 9]: position 5 first fails 5 < 4, then meets 5 < 9 at i = 2
		// and returns 1. Position 12 matches none and returns the last section, 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	/**
	 * Sections A, A, B, B, B, A give [0, 2, 5]; the trailing A starts a new entry because only
	 * adjacent rows are compared. An empty list gives an empty array.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int[] sectionIndexArray = new int[] {};

		if (listTrack.size() > 0) {
			String lastSection = listTrack.get(0).getSection();
			sectionIndices.add(0);
			for (int i = 1; i < listTrack.size(); i++) {
				if (!listTrack.get(i).getSection().equals(lastSection)) {
					lastSection = listTrack.get(i).getSection();
					sectionIndices.add(i);
				}
			}
			sectionIndexArray = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sectionIndexArray[i] = sectionIndices.get(i);
			}
		}

		return sectionIndexArray;
	}

	private String[] getSectionLetters() {
		String[] letters = new String[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			// Each entry is the section string of the first track in that run.
			letters[i] = listTrack.get(mSectionIndices[i]).getSection();
		}
		return letters;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.track_row_list, parent, false);
			holder.text = (EisTextView) convertView.findViewById(R.id.label);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
			holder.icon = (StretchyImageView) convertView.findViewById(R.id.icon);
			holder.delete = (TouchHighlightImageButton) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (currTrackID == listTrack.get(position).id) {
			holder.text.setText("RECORDING ...");
			holder.bg.setBackgroundColor(performanceFolderFragment.getResources().getColor(R.color.red));
			holder.icon.setImageResource(R.drawable.per_play);
			holder.delete.setVisibility(View.INVISIBLE);
			// The listener is cleared because a recycled row may still carry an earlier row's
			// delete handler.
			holder.delete.setOnClickListener(null);
		}else{
			holder.text.setText(listTrack.get(position).name);
			holder.bg.setBackgroundColor(performanceFolderFragment.getResources().getColor(R.color.mr_blue));
			holder.icon.setImageResource(R.drawable.graphic);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The track is looked up in listTrack when the button is clicked, using the
					// position captured when the row was bound.
					performanceFolderFragment.deleteTrack(listTrack.get(position));

				}
			});
		}
		

		return convertView;
	}

	public void restore() {
		// Adopts the fragment's list itself and recomputes indices before letters, in the same
		// order as the constructor.
		listTrack = performanceFolderFragment.tracksRecorded;
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		notifyDataSetChanged();
	}

	public void setTrackIDrecording(long currTrackID) {
		this.currTrackID = currTrackID;
		Log.i("TrackBaseAdapter", "setTracks");
		notifyDataSetChanged();
	}
	
	public void setTracks(ArrayList<Track> tracksRecorded) {
		listTrack = tracksRecorded;
		// Both section arrays are emptied, not rebuilt, so getSections returns an empty array
		// after this call even though the rows are still shown.
		mSectionIndices = new int[] {};
		mSectionLetters = new String[] {};
		Log.i("TracjbaseAdapter", "setTracks");
		notifyDataSetChanged();
	}
}
