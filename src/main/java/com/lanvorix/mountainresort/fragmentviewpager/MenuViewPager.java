/*
 * Hosts a horizontal pager with one page per node whose template is a menu node, plus a row of
 * indicator dots, a dragger image and an emergency-call button. The node index from the arguments
 * becomes the pager's first page and, once the view exists, is opened through the host activity.
 * Page events go to the host as a ViewPagerListener and item clicks go to it as a MenuListener,
 * through a weak reference stored in onAttach, so the host must implement both. setIndicator
 * rebuilds the dots and setIndicatorActive recolours them on each page change.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.fragment.MenuElementfragment;
import com.lanvorix.mountainresort.listeners.MenuListener;
import com.lanvorix.mountainresort.listeners.ViewPagerListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.MenuViewPagerWidget;
import com.lanvorix.mountainresort.widgets.RelativeLayoutMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuViewPager extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener,AdapterView.OnItemClickListener
{

	private MenuViewPagerAdapter mPagerAdapter;
	private MenuViewPagerWidget mPager;
	private WeakReference<Activity> fatherActivity;
	private static final String TAG=MenuViewPager.class.getSimpleName();
	private LinearLayout indicatorLeft;
	private LinearLayout indicatorRight;
	private RelativeLayoutMenu menuContainer;
	StretchyImageView draggerImg;
	private TouchHighlightImageButton emergencyCall;

	/**
	 * Indicator views in creation order; a view's position here is the page index it scrolls to in
	 * onClick and is compared with the current item in setIndicatorActive.
	 */
	private ArrayList<View> indicatorArray=new ArrayList<View>();

	/**
	 * Node index to preselect and open; -1 means none, so nothing is preselected or launched.
	 */
	private int node_to_launch=-1;

	public static Fragment newInstance(int node_to_open) {
		Fragment f = new MenuViewPager();
		// Supply the node to open as an argument.
		Bundle args = new Bundle();
		args.putInt("node_to_open", node_to_open);

		f.setArguments(args);

		return f;
	}



	/**
	 * Builds a tel: URI from the telephone_number string resource and starts an ACTION_VIEW
	 * activity for it.
	 */
	private void DoEmergencyCall() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("tel:" + getResources().getString(R.string.telephone_number)));
		startActivity(intent);

	}



	/**
	 * Both menu movers do nothing before onCreateView has found the menu container.
	 */
	public void menuGoDown(int index)
	{
		if(menuContainer!=null)
			menuContainer.goDown(index);
	}

	public void menuGoUp()
	{
		if(menuContainer!=null)
			menuContainer.goUp();
	}



	/**
	 * Like menuIsUp, this reports false rather than failing while the container is still null.
	 */
	public boolean menuIsDown()
	{
		return (menuContainer!=null ? menuContainer.isDown(): false);
	}




	public boolean menuIsUp()
	{
		return (menuContainer!=null ? menuContainer.isUp(): false);
	}


	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		fatherActivity =new WeakReference<Activity>(activity);
	}

	@Override
	public void onClick(View v) {
		// An indicator tap scrolls smoothly to the page with the same index, the dragger raises
		// the menu, and the emergency button starts the call intent.
		if(indicatorArray.contains(v))
		{
			int index_to_scroll=indicatorArray.indexOf(v);
			mPager.setCurrentItem(index_to_scroll, true);
		}
		else if(v==draggerImg){
			if(menuContainer!=null)
				menuContainer.goUp();
		}
		else if(v==emergencyCall)
		{
			DoEmergencyCall();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		if (getArguments() != null) {
			// getInt returns 0 when the key is absent, but newInstance always stores it.
			node_to_launch= getArguments().getInt("node_to_open");
		}

		Log.i(TAG, "onCreate end");

	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.i(TAG, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.menu_view_pager, container, false);
		menuContainer=(RelativeLayoutMenu)view.findViewById(R.id.menuContainer);
		mPager = (MenuViewPagerWidget) view.findViewById(R.id.menuViewPager);
		// The page fragments are managed by getFragmentManager, not by this fragment's child
		// manager.
		mPagerAdapter = new MenuViewPagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Log.i(TAG, " " + mPager.getWidth());
			// A negative margin of screen width / 2.5 makes neighbouring pages overlap the current
			// one: on a 1080 px wide screen the margin is -432 px. Three offscreen pages are kept
			// on each side.
			mPager.setPageMargin((int) (-Tools.getScreenWidth(fatherActivity.get()) / 2.5));
			mPager.setOffscreenPageLimit(3);
		}
		// Set before setIndicator runs, so the first active dot already matches the launched page.
		if(node_to_launch>=0){
			mPager.setCurrentItem(node_to_launch);
		}

		emergencyCall=(TouchHighlightImageButton)view.findViewById(R.id.emergencyCall);
		emergencyCall.setOnClickListener(this);

		indicatorLeft=(LinearLayout)view.findViewById(R.id.indicatorLeft);
		indicatorRight=(LinearLayout)view.findViewById(R.id.indicatorRight);
		// Needs mPager assigned above, since setIndicator ends by reading its current item.
		setIndicator();
		draggerImg=(StretchyImageView)view.findViewById(R.id.dragger_img);
		draggerImg.setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The list position goes to the host unchanged as a node index.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		((MenuListener)fatherActivity.get()).onClickOnButton(index);
	}

	/**
	 * Relabels the existing pages, then refreshes the adapter; mPagerAdapter is only set in
	 * onCreateView, so the view must exist.
	 */
	public void onLanguageChanged()
	{
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int index, float value, int nextIndex) 
	{
		((ViewPagerListener)fatherActivity.get()).onPageScrolled(index, value, nextIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
		((ViewPagerListener)fatherActivity.get()).onPageScrollStateChanged(state);
	}

	/**
	 * The dots are updated before the host hears of the new page.
	 */
	@Override
	public void onPageSelected(int position) {

		setIndicatorActive(); // change active indicator
		((ViewPagerListener)fatherActivity.get()).onPageSelected(position);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		// Only an index inside the global node list is opened, and the host receives it as if that
		// button had been clicked.
		if (node_to_launch>=0 && node_to_launch< DefApp.getInstance().nodes.size()) {
			Log.i(TAG, "launching node "+node_to_launch);
			((MenuListener)fatherActivity.get()).onClickOnButton(node_to_launch);

		}
	}

	//==================================Adapter==============================
	public class MenuViewPagerAdapter extends FragmentStatePagerAdapter
	{

		public MenuViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * A node whose template lookup throws is logged and left out of the count, as are nodes of
		 * any other type.
		 */
		@Override
		public int getCount()
		{
			// on compte le nombre de vrais node (menu node)
			int count=0;
			for(int i=0;i< DefApp.getInstance().nodes.size();i++){
				try{
					if (DefApp.getInstance().getTemplateFromIdTemplate(DefApp.getInstance().nodes.get(i).id_template).type == Node.NodeType.MENU_NODE)
						count++;
				}
				catch(Exception e){
					Log.e(TAG, "temnlates null");
				}
			}
			return count;
		}

		@Override
		public Fragment getItem(int position) 
		{
			Fragment objToLaunch=null;

			// position counts menu nodes only, as getCount does; the page keeps the node's index
			// in nodes, which is what opening it takes.
			int menuPosition = -1;
			for(int i=0;i<DefApp.getInstance().nodes.size() && objToLaunch==null;i++){
				// The ++ only runs once the node is known to be a menu node, so menuPosition
				// counts menu nodes seen so far. With node types [menu, other, menu], position 1
				// is matched at i = 2 and the page receives index 2. A position past the last menu
				// node leaves the result null.
				if(DefApp.getInstance().getTemplateFromIdTemplate(DefApp.getInstance().nodes.get(i).id_template).type==Node.NodeType.MENU_NODE && ++menuPosition==position){
					objToLaunch= MenuElementfragment.newInstance(i,DefApp.getInstance().nodes.get(i));
				}
			}

			return objToLaunch;
		}

		/**
		 * Titles are one-based: position 0 is labelled "1".
		 */
		@Override
		public CharSequence getPageTitle(int position) 
		{
			return String.valueOf(position+1);
		} 

		@Override
		public void notifyDataSetChanged() 
		{
			// Each page is labelled with the node it shows, which its label carries as its tag.
			Log.i("viepager", "mPager.getCurrentItem() "+mPager.getCurrentItem());
			Log.i("viepager", "mPager.getChildCount() "+mPager.getChildCount());

			// i runs up to the node count but addresses pager children; an index with no child
			// gives null and is skipped.
			for (int i=0;i< DefApp.getInstance().nodes.size();i++)
			{
				View currView=mPager.getChildAt(i);
				if(currView!=null && currView.findViewById(R.id.section)!=null){
					// Any exception while relabelling is ignored, so that page keeps its old text.
					try{
						((EisTextView)currView.findViewById(R.id.section)).setText((String)((Node)currView.findViewById(R.id.section).getTag()).getLocalizedValue(Node.Property.NAME));
					}catch(Exception e){}
				}

			}
			// The base call comes last, after the visible labels already show the new text.
			super.notifyDataSetChanged();
		}

	}

	public void setIndicator()
	{
		// Clears the old dots before building new ones, so repeated calls do not stack duplicates.
		indicatorArray=new ArrayList<View>();
		indicatorLeft.removeAllViews();
		indicatorRight.removeAllViews();
		// One dot per node, each with weight 1 so the dots share their row equally.
		for(int i=0;i<DefApp.getInstance().nodes.size();i++)
		{
			LinearLayout pointLayout=(LinearLayout)LayoutInflater.from(fatherActivity.get()).inflate(R.layout.indicator, null);

			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
					);

			pointLayout.setLayoutParams(params);

			pointLayout.setOnClickListener(MenuViewPager.this);
			indicatorArray.add(pointLayout);

			// Integer division happens before Math.round, so nothing is rounded: with 5 nodes,
			// indices 0 and 1 go left and 2 to 4 go right.
			if(i<Math.round(DefApp.getInstance().nodes.size()/2))
				indicatorLeft.addView(pointLayout);
			else
				indicatorRight.addView(pointLayout);
		}

		setIndicatorActive();
	}


	public void setIndicatorActive()
	{
		// Does nothing before onCreateView has set mPager.
		if(mPager!=null){
			// mark the current page's indicator active, all others unactive
			for (int i=0;i< DefApp.getInstance().nodes.size();i++){

				int currentItemInt=mPager.getCurrentItem();

				if(i==currentItemInt)
				{
					// A failed cast or a missing indicator is swallowed, leaving that dot as it
					// was.
					try{
						((StretchyImageView)((ViewGroup)indicatorArray.get(i)).getChildAt(0)).setImageResource(R.drawable.point_active);
					}
					catch(Exception e){
					}
				}
				else{
					try{
						((StretchyImageView)((ViewGroup)indicatorArray.get(i)).getChildAt(0)).setImageResource(R.drawable.point_unactive);
					}
					catch(Exception e){
					}

				}
			}
		}

	}




}
