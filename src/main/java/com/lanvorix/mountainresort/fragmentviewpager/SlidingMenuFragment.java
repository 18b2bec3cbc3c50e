/*
 * Shows the app's nodes in a side drawer list and turns taps into calls on the host activity,
 * which must implement MenuListener. The DefApp from the arguments feeds the drawer's adapter,
 * while the launch index is checked against the global DefApp instance. A tap in the list reports
 * its index through onClickOnButton. closeMenu records an index so that onDrawerClosed can report
 * it once as onMenuIsDown when the drawer finishes closing. On view creation, either the requested
 * node is opened, or node 0 is opened and the drawer shown.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.adapters.LeftMenuAdapter;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.MenuListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.widgets.MenuViewPagerWidget;
import com.lanvorix.mountainresort.widgets.RelativeLayoutMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener, DrawerLayout.DrawerListener
{


	private WeakReference<Activity> fatherActivity;
	private static final String TAG=SlidingMenuFragment.class.getSimpleName();
	private LinearLayout indicatorLeft;
	private LinearLayout indicatorRight;
	private RelativeLayoutMenu menuContainer;
	private TouchHighlightImageButton emergencyCall;
	private DefApp app;
	private ArrayList<View> indicatorArray=new ArrayList<View>();

	private int node_to_launch=-1;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private LeftMenuAdapter adapter;
	private MenuViewPagerWidget mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Index waiting to be reported when the drawer closes; -1 means none.
	 */
	int indexTapped=-1;
	public static Fragment newInstance(DefApp app,int node_to_open) {
		Fragment f = new SlidingMenuFragment();
		// Supply the app and the node to open as arguments.
		Bundle args = new Bundle();
		// DefApp must be Serializable to go into the bundle; onCreate reads it back under the same
		// key.
		args.putSerializable("APP", app);

		args.putInt("node_to_open", node_to_open);

		f.setArguments(args);

		return f;
	}



	/**
	 * The index is stored before closing, because the report happens later in onDrawerClosed.
	 */
	public void closeMenu(int index){
		indexTapped=index;
		mDrawerLayout.closeDrawers();
	}

	/**
	 * Asks about the drawer that holds the list view; mDrawerLayout is only set in onCreateView.
	 */
	public boolean isOpen(){
		return mDrawerLayout.isDrawerOpen(mDrawerList);
	}


	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		fatherActivity =new WeakReference<Activity>(activity);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		if (getArguments() != null) {
			app= (DefApp) getArguments().getSerializable("APP");
			node_to_launch= getArguments().getInt("node_to_open");
		}

		Log.i(TAG, "onCreate end");

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.i(TAG, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.menu_sliding_left_fragment, container, false);
		menuContainer=(RelativeLayoutMenu)view.findViewById(R.id.menuContainer);
		ArrayList<String> list=new ArrayList<String>();

		for(int i=0;i<app.nodes.size();i++){
			list.add((String)app.nodes.get(i).getLocalizedValue(Node.Property.NAME));
		}

		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) view.findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerListener(this);
		// Set the adapter for the list view
		adapter=new LeftMenuAdapter(fatherActivity.get(), app.nodes);
		// The adapter takes the node list of the bundled app; onLanguageChanged later refreshes it
		// in place.
		mDrawerList.setAdapter(adapter);

		mDrawerList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// A negative index means the drawer was closed without a tap through closeMenu, so nothing
		// is reported. A tap is reported once: a later close, after a swipe opened the drawer,
		// reports nothing.
		if(indexTapped>=0){
			((MenuListener)fatherActivity.get()).onMenuIsDown(indexTapped);
			indexTapped=-1;
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {

	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	/**
	 * The list position goes to the host unchanged as a node index; the drawer is not closed here.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		((MenuListener)fatherActivity.get()).onClickOnButton(index);
	}

	public void onLanguageChanged()
	{
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		// An index outside the global list, including the -1 default, falls back to node 0 with
		// the drawer opened over it.
		if (node_to_launch>=0 && node_to_launch< DefApp.getInstance().nodes.size())
		{
			Log.i(TAG, "launching node "+node_to_launch);
			((MenuListener)fatherActivity.get()).onClickOnButton(node_to_launch);
		}	else{
			((MenuListener)fatherActivity.get()).onClickOnButton(0);
			openMenu();
		}
	}


	public void openMenu() {
		// Opening clears any pending tap, so a later close reports nothing unless closeMenu is
		// called again.
		indexTapped=-1;
		mDrawerLayout.openDrawer(mDrawerList);
	}
}
