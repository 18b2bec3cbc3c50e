/*
 * Turns one Node's properties into list rows for a ListView. The constructor walks the properties
 * in index order and skips forbidden keys and values that are exactly the empty string. For each
 * remaining property it records a layout type in mappedPosLayout and the property indices to show
 * in mappedPos, both keyed by row number. Properties outside the three key lists are grouped, up
 * to three consecutive ones per row. getView inflates or reuses a row by that type and binds each
 * slot with setNode(index, node). A nested PagerAdapter pages through forecast days parsed from
 * the VIEW_PAGER property's JSON.
 */
package com.lanvorix.mountainresort.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.YahooMeteo;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.GeneralRowProperties;
import com.lanvorix.mountainresort.widgets.ViewPagerForListWidget;

import java.util.ArrayList;
import java.util.Arrays;

public class PropertiesAdapter extends BaseAdapter {

	
	private static final int TITLE_LAYOUT = 0;
	private static final int SINGLE_LAYOUT = 1;
	private static final int THREE_LAYOUT = 2;
	private static final int VIEW_PAGER_LAYOUT = 3;
	
	private String[] titleLayoutA = {Node.Property.NAME, Node.Property.CONDITION};
	private ArrayList<String> titleLayout = new ArrayList<String>(Arrays.asList(titleLayoutA));
	
	private String[] singleLayoutA = {	Node.Property.BODY, Node.Property.NOTES, Node.Property.INFO,Node.Property.LINK, Node.Property.ROADS_CONDITION, Node.Property.SERVICE_ADDRESS, Node.Property.WEBSITE, Node.Property.DESCRIPTION_INFO,
							  Node.Property.LIFT_SPECIFICATION, Node.Property.EMAIL, Node.Property.TEL, Node.Property.FAX, Node.Property.CELL};
	private ArrayList<String> singleLayout = new ArrayList<String>(Arrays.asList(singleLayoutA));
	
	private String[] viewPagerLayoutA = {Node.Property.VIEW_PAGER};
	private ArrayList<String> viewPagerLayout = new ArrayList<String>(Arrays.asList(viewPagerLayoutA));
	
	
	
	/**
	 * Indexed by the type constants above, so its order must match them. Its length is also
	 * returned as the view type count, and Android requires every type from getItemViewType to be
	 * below that count.
	 */
	int [] layout_for_views = new int[]{R.layout.general_row_property_title, R.layout.general_row_property_three, R.layout.row_property_rework, R.layout.row_viewpager};
	
	
	private Context context;
	
	/**
	 * Running row counter used only while the constructor builds the maps; afterwards it equals
	 * the number of rows. getView's parameter of the same name hides it.
	 */
	int position = 0;
	/**
	 * Row number to one of the four layout type constants.
	 */
	SparseIntArray mappedPosLayout = new SparseIntArray();
	/**
	 * Row number to a small array whose slots 0, 1 and 2 hold indices into node.properties, in
	 * display order.
	 */
	SparseArray<SparseIntArray> mappedPos = new SparseArray<SparseIntArray> (); 
	
	PropertyViewpagerAdapter propertyViewpagerAdapter;
	/**
	 * One page per forecast day. instantiateItem reads the outer adapter's inflater and context,
	 * so pages can only be built after the outer constructor has set them.
	 */
	public  class PropertyViewpagerAdapter extends PagerAdapter {

		ArrayList<YahooMeteo.Query.Result.Channel.Item.ForecastDay> forecast;

		public PropertyViewpagerAdapter(ArrayList<YahooMeteo.Query.Result.Channel.Item.ForecastDay> forecast) {
			this.forecast = forecast;
		}

		@Override
		public int getCount() {
			return forecast.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are 1-based: page 0 is titled "1".
			return String.valueOf(position + 1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key object returned by instantiateItem is the page view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			YahooMeteo.Query.Result.Channel.Item.ForecastDay currDay = forecast.get(position);
			// Inflated with no parent, so the ViewPager supplies the layout params when the view
			// is added.
			View layout = inflater.inflate(R.layout.meteo_automated_day_viewpager, null);

			StretchyImageView icon = (StretchyImageView) layout.findViewById(R.id.icon);
			EisTextView title = (EisTextView) layout.findViewById(R.id.title);
			EisTextView max = (EisTextView) layout.findViewById(R.id.max);
			EisTextView min = (EisTextView) layout.findViewById(R.id.min);
			EisTextView description = (EisTextView) layout.findViewById(R.id.description);
			
			String nameIcon = currDay.getIconForCondition();
			// Looks up a drawable by the name getIconForCondition returns; getIdentifier returns 0
			// when no drawable has that name.
			int res = context.getResources().getIdentifier(nameIcon, "drawable", context.getPackageName());
			icon.setImageResource(res);
			title.setText(currDay.date);
			// Appends a degree sign, so a high of "5" shows as "5°".
			max.setText(currDay.high+"\u00b0");
			min.setText(currDay.low+"\u00b0");
			
			description.setText(currDay.text);

			((ViewPager) collection).addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

	}
	
	public PropertiesAdapter(Context context, Node node, ArrayList<String> forbiddenProperties) {
		this.context = context;
		
		// When VIEW_PAGER is null or empty, propertyViewpagerAdapter stays null and a pager row
		// gets no adapter. The property itself still gets a row if its value is not exactly "".
		String itemJson = (String) node.getLocalizedValue(Node.Property.VIEW_PAGER);
		if(itemJson != null && !itemJson.equals("")){
			YahooMeteo.Query.Result.Channel.Item item = (YahooMeteo.Query.Result.Channel.Item) Tools.objectfromGson(itemJson, YahooMeteo.Query.Result.Channel.Item.class);
			propertyViewpagerAdapter = new PropertyViewpagerAdapter(item.forecast);
		}
		
		
		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.node = node;
		// Example with keys NAME, a, b, c, d, BODY, where a to d are in no list: row 0 is TITLE
		// with index 0, row 1 is THREE with indices 1, 2 and 3, row 2 is THREE with index 4 alone
		// (BODY cannot join the group), and row 3 is SINGLE with index 5.
		int length = this.node.properties.size();
		for (int i = 0; i < length; i++) {
			String key = this.node.getKeyAtIndex(i);
			if(forbiddenProperties.contains(key))continue;
			
			// Only an exact empty string is skipped; a null value still gets a row.
			if ("".equals((String)this.node.getLocalizedValue(key)))continue;
				
			// The single list is checked first, then title, then view pager, so a key in more than
			// one list takes the first match.
			if (singleLayout.contains(key)) {
				SparseIntArray mappedInt = new SparseIntArray();
				mappedInt.put(0, i);
				this.mappedPos.put(position, mappedInt);
				mappedPosLayout.put(position, SINGLE_LAYOUT);
			}else if(titleLayout.contains(key)) {
				SparseIntArray mappedInt = new SparseIntArray();
				mappedInt.put(0, i);
				mappedPos.put(position, mappedInt);
				mappedPosLayout.put(position, TITLE_LAYOUT);
			}else if(viewPagerLayout.contains(key)) {
				SparseIntArray mappedInt = new SparseIntArray();
				mappedInt.put(0, i);
				mappedPos.put(position, mappedInt);
				mappedPosLayout.put(position, VIEW_PAGER_LAYOUT);
			}else {
				// group up to three consecutive properties in one row: only properties the node has,
				// that would not get a row of their own layout and are neither forbidden nor empty
				SparseIntArray mappedInt = new SparseIntArray();
				mappedInt.put(0, i);
					String nextKey = this.node.getKeyAtIndex(i+1);
					if (i + 1 < length && !singleLayout.contains(nextKey) && !titleLayout.contains(nextKey) && !viewPagerLayout.contains(nextKey)
							&& !forbiddenProperties.contains(nextKey) && !"".equals(this.node.getLocalizedValue(nextKey))) {
						// Advancing i inside the loop consumes the grouped property, so the loop's
						// own increment moves past it.
						i++;
						mappedInt.put(1, i);
						
						nextKey = this.node.getKeyAtIndex(i+1);
						if (i + 1 < length && !singleLayout.contains(nextKey) && !titleLayout.contains(nextKey) && !viewPagerLayout.contains(nextKey)
								&& !forbiddenProperties.contains(nextKey) && !"".equals(this.node.getLocalizedValue(nextKey))) {
							i++;
							mappedInt.put(2, i);
						} 
					}
				mappedPos.put(position, mappedInt);
				mappedPosLayout.put(position, THREE_LAYOUT);
			}
			
			
			// Advances once per row, not once per property, so row numbers run densely from 0 to
			// getCount() - 1.
			position++;
		}
	}

	@Override
	public int getCount() {
		return mappedPos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {	
		// SparseIntArray.get returns 0 for an absent key, which is TITLE_LAYOUT.
		return mappedPosLayout.get(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return  layout_for_views.length;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// ListView only passes a convertView that was built for the same view type, so each case
		// can cast the tag to the holder it created.
		switch(getItemViewType(position)){
		case VIEW_PAGER_LAYOUT:
			Log.i("adapter", "viewpager layotu");
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(layout_for_views[VIEW_PAGER_LAYOUT], parent, false);
			viewHolder.viewpager = (ViewPagerForListWidget)convertView.findViewById(R.id.propertyViewpager);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The adapter is set again on every bind. The page margin is a tenth of the list width; a
		// 720 px wide parent gives 72.
		if(propertyViewpagerAdapter!=null){
			viewHolder.viewpager.setAdapter(propertyViewpagerAdapter);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				viewHolder.viewpager.setPageMargin(parent.getWidth()/10);
			}
		}
			break;
			
		case TITLE_LAYOUT:
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[TITLE_LAYOUT], parent, false);
				// The title and single layouts inflate a GeneralRowProperties as the root, so the
				// row itself is slot p1.
				viewHolder.p1 = (GeneralRowProperties)convertView;
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			SparseIntArray intPos = mappedPos.get(position);
			viewHolder.p1.setVisibility(View.VISIBLE);
			viewHolder.p1.setNode(intPos.get(0), node);
			break;
			
		case SINGLE_LAYOUT: // general row single property

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[SINGLE_LAYOUT], parent, false);
				viewHolder.p1 = (GeneralRowProperties)convertView;
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			 intPos = mappedPos.get(position);
			viewHolder.p1.setVisibility(View.VISIBLE);
			viewHolder.p1.setNode(intPos.get(0), node);

			break;
		case THREE_LAYOUT: // general row with up to three properties
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[THREE_LAYOUT], parent, false);
				// The three slots are the row's first three direct children, in order.
				viewHolder.p1 = (GeneralRowProperties)((ViewGroup)convertView).getChildAt(0);
				viewHolder.p2 = (GeneralRowProperties)((ViewGroup)convertView).getChildAt(1);
				viewHolder.p3 = (GeneralRowProperties)((ViewGroup)convertView).getChildAt(2);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
					
			intPos = mappedPos.get(position);
			// Recycled rows may still show an earlier row's properties, so every slot is set
			// either visible or INVISIBLE. INVISIBLE keeps each slot's space. Example: indices {4}
			// binds p1 and hides p2 and p3.
			if(intPos.size()>0){
				viewHolder.p1.setNode(intPos.get(0), node);
				viewHolder.p1.setVisibility(View.VISIBLE);
			}else {
				viewHolder.p1.setVisibility(View.INVISIBLE);
				viewHolder.p2.setVisibility(View.INVISIBLE);
				viewHolder.p3.setVisibility(View.INVISIBLE);
			}
			if(intPos.size()>1){
				viewHolder.p2.setNode(intPos.get(1), node);
				viewHolder.p2.setVisibility(View.VISIBLE);
			}else {
				viewHolder.p2.setVisibility(View.INVISIBLE);
				viewHolder.p3.setVisibility(View.INVISIBLE);
			}
			
			if(intPos.size()>2){
				viewHolder.p3.setNode(intPos.get(2), node);
				viewHolder.p3.setVisibility(View.VISIBLE);
			}else {
				viewHolder.p3.setVisibility(View.INVISIBLE);
			}

			break;
		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * Both are assigned in the constructor and only read afterwards.
	 */
	private Node node;
	private LayoutInflater inflater;
	
	/**
	 * Three-property rows use p1 to p3, title and single rows use only p1, and the pager row uses
	 * only viewpager.
	 */
	public class ViewHolder {
		GeneralRowProperties p1,p2,p3;
		ViewPagerForListWidget viewpager;
	}
	
}
