/*
 * Pages through the app's menu nodes: those in DefApp's node list whose template type is
 * MENU_NODE. Each page shows the node's name and image and the date formatted at construction.
 * Built pages are cached in pages by position, so a page the pager destroys is reused, not
 * re-inflated, when it is instantiated again. A tap on a page icon reports that page's position to
 * the Activity, which must implement MenuListener. notifyDataSetChanged first relabels the pager's
 * current child views with their nodes' names.
 */
package com.lanvorix.mountainresort.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.MenuListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.smartimage.StretchyImageViewTappable;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReworkMenuPageAdapter extends PagerAdapter {
	private final String TAG = getClass().getSimpleName();
	private ViewPager vPager;
	int nMenuItems = 0 ;
	MenuListener menuListener;
	
	private class ViewHolder {
		EisTextView section;

		StretchyImageViewTappable icon;
		StretchyImageView mountains;
		EisTextView date;
		EisTextView mountainResortLabel;
		int pos;
		Node node;
	}

	private ArrayList<Node> menuItemsNodes;



	SimpleDateFormat month_date;
	String month_name ;

	public ReworkMenuPageAdapter(Activity act, ViewPager vPager, DefApp app) {
		
		// If the Activity does not implement MenuListener, this only logs and leaves menuListener
		// null.
		if(act instanceof MenuListener)
			menuListener = (MenuListener)act;
		else
			Log.e(TAG, act.getClass().getSimpleName()+" should implements MenuListener");
		
		// "MMM" gives the short month name in the locale from Tools.getCurrentLocale.
		month_date = new SimpleDateFormat("MMM", new Locale(Tools.getCurrentLocale(act)));

		Calendar c = Calendar.getInstance();
		month_name = month_date.format(c.getTime());
		// The day of month has no leading zero and the year is the full year, so the 5th gives
		// "5/", then the short month, a slash and the year.
		mydate= c.get(Calendar.DAY_OF_MONTH)+"/"+month_name+"/"+c.get(Calendar.YEAR);
		this.app = app;
		this.vPager = vPager;
		initialize();
	}
	
	String mydate ;
	View[] pages;
	/**
	 * Rebuilds the menu node list in app.nodes order. Any exception while checking a node, such as
	 * a template lookup that yields nothing, is logged and that node is left out.
	 */
	public void initialize(){
		nMenuItems = 0;
		menuItemsNodes = new ArrayList<Node>();
		for(int i = 0;i<app.nodes.size();i++){
			try {
				Node n  = app.nodes.get(i);
				if(DefApp.getInstance().getTemplateFromIdTemplate(n.id_template).type == Node.NodeType.MENU_NODE){
					this.menuItemsNodes.add(n);
					nMenuItems++;
				}
			}catch(Exception e){
				Log.e(TAG, "temnlates null");
			}
			
		}

		// The page cache is allocated only on the first call, so its length stays at that first
		// call's count.
		if(pages == null)
			pages = new View[nMenuItems];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// The view is removed from the container but kept in pages, so instantiateItem can reuse
		// it.
		container.removeView(pages[position]);
	}

	@Override
	public int getCount() {
		return nMenuItems;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// inflate the fragment layout if it is needed
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A non-null entry is a page built earlier that still carries its ViewHolder tag.
		View layout = pages[position];
		
		ViewHolder hold;

		if(layout == null){
			layout = inflater.inflate(R.layout.menu_element_fragment, container, false);
			hold = new ViewHolder();
			hold.section = (EisTextView) layout.findViewById(R.id.section);
			hold.icon = (StretchyImageViewTappable) layout.findViewById(R.id.icon);
			hold.date= (EisTextView) layout.findViewById(R.id.date);
			hold.mountainResortLabel= (EisTextView) layout.findViewById(R.id.mountainResortLabel);
			hold.mountains = (StretchyImageView) layout.findViewById(R.id.mountains);
			// The node and position are bound once, when the page is inflated; a reused page keeps
			// them.
			hold.node = this.menuItemsNodes.get(position);
			hold.pos=position;
			layout.setTag(hold);
		}else {
			hold = (ViewHolder)layout.getTag();
		}

		hold.section.setText((String) hold.node.getLocalizedValue(Node.Property.NAME));
		String image_path = (String) hold.node.getLocalizedValue(Node.Property.IMAGE);
		hold.icon.setImageUrl(image_path, R.drawable.null_icon, R.drawable.null_icon);
		hold.icon.setImageMountain(hold.mountains, hold.section );
		
		// Copied into a final local so the click listener reports this page's position.
		final int pos = hold.pos;
		hold.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuListener.onClickOnButton(pos);
				
				
			}
		});
		

		
		
		hold.date.setText(mydate);
		// Cached after being added, so destroyItem can later remove this exact view.
		container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pages[position] = layout;
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	DefApp app;

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are 1-based: page 0 is titled "1".
		return String.valueOf(position + 1);
	}

	@Override
	public void notifyDataSetChanged() {
		Log.i("viepager", "mPager.getCurrentItem() " + vPager.getCurrentItem());
		Log.i("viepager", "mPager.getChildCount() " + vPager.getChildCount());

		// The pager's child order need not match page order. Each child is relabelled from the
		// node in its own tag, so the label still fits the page. Indices past the child count
		// return null and are skipped.
		for (int i = 0; i < app.nodes.size(); i++) {

			View currView = vPager.getChildAt(i);
			if (currView != null) {
				if (currView.findViewById(R.id.section) != null) {
					try {
						EisTextView sec = ((EisTextView) currView.findViewById(R.id.section));
						// each page is labelled with the menu node it was built for
						String name = (String) ((ViewHolder) currView.getTag()).node.getLocalizedValue(Node.Property.NAME);
						sec.setText(name);
					} catch (Exception e) {
						Log.e(TAG, "unable to relabel a menu page");
					}
				}
			}

		}
		// Called after the relabelling, so the pager's refresh sees the new labels.
		super.notifyDataSetChanged();

	}


}
