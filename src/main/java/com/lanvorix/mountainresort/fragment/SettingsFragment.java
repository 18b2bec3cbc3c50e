/*
 * Settings screen with a horizontal pager of flag pages, one per permitted language, plus logo
 * buttons that open web pages and controls for a Google+ sign-in and the menu style. Choosing a
 * page sets and saves the current language in DefApp and notifies the host through
 * SettingsListener. The host is cast to MainActivity on attach and to SettingsListener on use, so
 * it must be both. onConnected is called back once the Play services client connects, and it reads
 * the account name from mPlusClient.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvorix.mountainresort.MainActivity;
import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.SettingsListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import java.lang.ref.WeakReference;

public class SettingsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks {

	private Node node;
	private static final String TAG = SettingsFragment.class.getSimpleName();
	int pos;
	/**
	 * Cast in onAttach, so attaching to any other activity type throws ClassCastException.
	 */
	private WeakReference<MainActivity> fatherActivity;
	private TouchHighlightImageButton logoEis, logoMR, gplus_connect;
	TouchHighlightImageButton switch_menu;
	private PlusClient mPlusClient;
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private ConnectionResult mConnectionResult;

	/**
	 * The INDEX and NODES keys are read back in onCreate.
	 */
	public static Fragment newInstance(int num,Node node) {

		Fragment f = new SettingsFragment();
		Bundle args = new Bundle();
		args.putInt("INDEX", num);
		args.putSerializable("NODES", node);
		f.setArguments(args);
		return f;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fatherActivity = new WeakReference<MainActivity>((MainActivity)activity);
	}

	@Override
	public void onClick(View v) {

		// Buttons are told apart by identity against the view fields.
		if(v == logoEis){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// ACTION_VIEW with the address from string resources lets the system choose the app
			// that opens it.
			intent.setData(Uri.parse(getResources().getString(R.string.eis_site)));
			startActivity(intent);
		}else if(v == logoMR){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.mr_site)));
			startActivity(intent);
		}else if(v == goLeftLang){
			// The arrows move the pager by one page, and ViewPager clamps the index, so left on
			// page 0 stays put. A real page change reaches onPageSelected and switches the
			// language.
			languageViewPager.setCurrentItem(languageViewPager.getCurrentItem()-1);
		}else if(v == goRightLang){
			languageViewPager.setCurrentItem(languageViewPager.getCurrentItem()+1);
		}else if(v == gplus_connect){
			((SettingsListener)fatherActivity.get()).onLoginGPlusBtn(this);
		}else if(v == switch_menu){
			// Flips the saved menu choice, turning 1 into 0 and any other value into 1, then
			// finishes the host activity.
			if(Tools.readMenuToUse(fatherActivity.get()) == 1){
				Tools.saveMenuToUsed(fatherActivity.get(), 0);
			}else{
				Tools.saveMenuToUsed(fatherActivity.get(), 1);
			}
			fatherActivity.get().finish();
		}




		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// mPlusClient must be set before the client connects.
		String accountName = mPlusClient.getAccountName();
		Log.d(TAG, "onConnected name: "+accountName);
		Toast.makeText(fatherActivity.get(), accountName + " is connected.",
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments()!=null){
			pos = getArguments().getInt("INDEX");
			node= (Node) getArguments().getSerializable("NODES");
		}else{
			pos=1;
			node= null;
		}

	}

	TouchHighlightImageButton goLeftLang, goRightLang;
	ViewPager languageViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

		languageViewPager=(ViewPager) rootView.findViewById(R.id.languageViewPager);
		// the flag pages belong to this fragment, so they go and come back with it
		languageViewPager.setAdapter(new LanguageViewPagerAdapter(getChildFragmentManager()));
		// A negative margin of the screen width divided by 1.2 makes pages overlap: on a screen
		// 1080 pixels wide the margin is -900, so pages overlap by 900 pixels.
		languageViewPager.setPageMargin((int) (-Tools.getScreenWidth(fatherActivity.get())/1.2));
		// Three pages on each side of the current one stay created.
		languageViewPager.setOffscreenPageLimit(3);
		languageViewPager.setOnPageChangeListener(this);
		// The pager opens on the page of the current language, found by its index in
		// languagesPermitted.
		languageViewPager.setCurrentItem(
				DefApp.getInstance().languagesPermitted.indexOf(
						DefApp.getInstance().getCurrentLanguage()
						)
				);
		
		
		logoEis = (TouchHighlightImageButton) rootView.findViewById(R.id.logobackground);
		logoEis.setOnClickListener(this);
		logoMR = (TouchHighlightImageButton) rootView.findViewById(R.id.logo_mr);
		logoMR.setOnClickListener(this);

		goLeftLang= (TouchHighlightImageButton)rootView.findViewById(R.id.go_left);
		goRightLang= (TouchHighlightImageButton)rootView.findViewById(R.id.go_right);

		goLeftLang.setOnClickListener(this);
		goRightLang.setOnClickListener(this);


		return rootView;
		
	}
	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// The pager index maps straight into languagesPermitted. What gets saved is DefApp's
		// currlanguage as it stands after tryToSetCurrentLanguage, not the requested code.
		DefApp.getInstance().tryToSetCurrentLanguage(DefApp.getInstance().languagesPermitted.get(index));
		Tools.saveCurrentLanguage(fatherActivity.get(),DefApp.getInstance().currlanguage);
		((SettingsListener)fatherActivity.get()).onLanguageChanged();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	/**
	 * Makes one FlagFragment per permitted language on demand, with its index and language;
	 * FragmentStatePagerAdapter destroys pages that go out of range and saves their state.
	 */
	public class LanguageViewPagerAdapter extends FragmentStatePagerAdapter {

		public LanguageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count is read from DefApp on each call, so it reflects languagesPermitted
			// whenever the pager asks.
			return DefApp.getInstance().languagesPermitted.size();
		}

		@Override
		public Fragment getItem(int index) {
			Fragment objToLaunch=FlagFragment.newInstance(index,DefApp.getInstance().languagesPermitted.get(index));
			return objToLaunch;
		}
	}

}
