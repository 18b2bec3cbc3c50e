/*
 * Shows one language for a pager: a flag drawable found by name from the language's code, plus the
 * language's description. The language arrives as a Serializable argument and is read back in
 * onCreate.
 */
package com.lanvorix.mountainresort.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.widgets.EisTextView;

/**
 * One language in the settings pager: its flag (the drawable named "<code>_flag") and its
 * description.
 */
public class FlagFragment extends Fragment {
	private Language language;

	public static Fragment newInstance(int index, Language language) {
		Fragment f = new FlagFragment();
		Bundle args = new Bundle();
		// Stored in the arguments but never read back in this class.
		args.putInt("INDEX", index);
		args.putSerializable("LANGUAGE", language);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = (Language) getArguments().getSerializable("LANGUAGE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.flag_language, container, false);
		// getIdentifier returns 0 when the app's package has no drawable with that name, and the
		// next line falls back to null_icon in that case. A code of "en" looks up en_flag.
		int flag = getResources().getIdentifier(language.Code + "_flag", "drawable", getActivity().getPackageName());
		((StretchyImageView) rootView.findViewById(R.id.language)).setImageResource(flag != 0 ? flag : R.drawable.null_icon);
		((EisTextView) rootView.findViewById(R.id.language_tag)).setText(language.Description);
		return rootView;
	}
}
