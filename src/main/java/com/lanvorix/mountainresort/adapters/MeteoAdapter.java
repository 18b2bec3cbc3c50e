/*
 * Turns one Node's properties into list rows of three kinds: a title row, a full-width single row,
 * or a row holding up to three properties side by side. The constructor plans all rows once.
 * mappedPos maps a row index to a map from slot to property index, and mappedPosLayout maps the
 * same row index to its layout type. getView inflates the layout for that type and binds each
 * GeneralRowProperties slot with setNode(propertyIndex, node).
 */
package com.lanvorix.mountainresort.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.widgets.GeneralRowProperties;

import java.util.ArrayList;
import java.util.Arrays;

public class MeteoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Indexed by the layout type constants 0, 1 and 2, so the order must stay title, single,
	 * three.
	 */
	int[] layout_for_views = new int[] {
		R.layout.general_row_property_title,
		R.layout.general_row_property_three,
		R.layout.row_property_rework
	};
	
	private Node node;
	private String[] titleLayoutA = new String[] {
			Node.Property.NAME,
			Node.Property.CONDITION
	};
	/**
	 * A list is kept only for contains(); each key listed here gets a row of its own with the
	 * title layout.
	 */
	private ArrayList<String> titleLayout = new ArrayList<String>(Arrays.asList(titleLayoutA));

	private static final int TITLE_LAYOUT = 0;
	
	
	private String[] singleLayoutA = new String[] {
			Node.Property.BODY,
			Node.Property.NOTES,
			Node.Property.INFO,
			Node.Property.LINK,
			Node.Property.ROADS_CONDITION,
			Node.Property.SERVICE_ADDRESS,
			Node.Property.WEBSITE,
			Node.Property.DESCRIPTION_INFO,
			Node.Property.LIFT_SPECIFICATION,
			Node.Property.EMAIL,
			Node.Property.TEL,
			Node.Property.FAX,
			Node.Property.CELL
	};
	/**
	 * Keys listed here always get a full-width row, and they end a three-slot row early when they
	 * come next.
	 */
	private ArrayList<String> singleLayout = new ArrayList<String>(Arrays.asList(singleLayoutA));

	private static final int SINGLE_LAYOUT = 1;
	private static final int THREE_LAYOUT = 2;
	
	/**
	 * Running row counter used while the constructor plans rows; afterwards it equals the number
	 * of rows.
	 */
	int position = 0;
	/**
	 * Maps a row index to its layout type; SparseIntArray.get returns 0, the title type, for an
	 * index with no entry.
	 */
	SparseIntArray mappedPosLayout = new SparseIntArray();
	/**
	 * Maps a row index to a map from slot 0, 1 or 2 to the property index shown in that slot; its
	 * size is the row count.
	 */
	SparseArray<SparseIntArray> mappedPos = new SparseArray<SparseIntArray>();
	
	public class ViewHolder {
		// Layout
		GeneralRowProperties p1, p2, p3;
	}
	
	/**
	 * Walks the properties in index order, skipping forbidden keys and empty localized values. A
	 * key found in neither list opens a three-slot row. That row pulls in up to two following keys
	 * as long as the node has the next key and it is not a single-layout key. Pulled-in keys bypass
	 * the forbidden and empty checks. Example: keys A, B, C, D, BODY, with A to D in neither list,
	 * give the rows {A, B, C}, {D}, {BODY}.
	 */
	public MeteoAdapter(Context context, Node node, ArrayList<String> forbiddenProperties) {
		this.inflater = LayoutInflater.from(context);
		this.node = node;

		
		for (int i = 0 ; i < this.node.properties.size() ; i++) {
			String keyAtIndex = this.node.getKeyAtIndex(i);
			if (!forbiddenProperties.contains(keyAtIndex)) {
				// A null localized value is not equal to the empty string, so it passes this check
				// and still gets a row.
				if (!"".equals(this.node.getLocalizedValue(keyAtIndex))) {
					if (this.singleLayout.contains(keyAtIndex)) {
						SparseIntArray mappedInt = new SparseIntArray();
						mappedInt.put(0, i);
						mappedPos.put(position, mappedInt);
						mappedPosLayout.put(position, SINGLE_LAYOUT);
						// 1 noeud sur cette ligne
						position++;
					} else if (this.titleLayout.contains(keyAtIndex)) {
						SparseIntArray mappedInt = new SparseIntArray();
						mappedInt.put(0, i);
						mappedPos.put(position, mappedInt);
						mappedPosLayout.put(position, TITLE_LAYOUT);
						// 1 noeud sur cette ligne
						position++;
					} else {
						// Example: keys A then NAME, with A in neither list, give one three-slot
						// row {A, NAME}, because the look-ahead tests only the single-layout list.
						SparseIntArray mappedInt = new SparseIntArray();
						mappedInt.put(0, i);
						// the row takes only properties that the node has
						if (i + 1 < this.node.properties.size() && !singleLayout.contains(this.node.getKeyAtIndex(i+1))) {
							// Advancing the loop index here stops the pulled-in properties from
							// being planned again as rows of their own.
							i++;
							mappedInt.put(1, i);
							if (i + 1 < this.node.properties.size() && !singleLayout.contains(this.node.getKeyAtIndex(i+1))) {
								i++;
								mappedInt.put(2, i);
							}
						}
						mappedPos.put(position, mappedInt);
						mappedPosLayout.put(position, THREE_LAYOUT);
						// jusqu'à 3 noeuds sur cette ligne
						position++;
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mappedPos.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are bound from the node and the row plan instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return layout_for_views.length;
	}

	@Override
	public int getItemViewType(int position) {
		return this.mappedPosLayout.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		
		switch (type) {
		// TITLE LAYOUT
		case TITLE_LAYOUT:
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[0], parent, false);
				holder.p1 = ((GeneralRowProperties)convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SparseIntArray intPos = mappedPos.get(position);
			holder.p1.setVisibility(View.VISIBLE);
			holder.p1.setNode(intPos.get(0), this.node);
			break;
		case SINGLE_LAYOUT:
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[1], parent, false);
				holder.p1 = ((GeneralRowProperties)convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			intPos = mappedPos.get(position);
			holder.p1.setVisibility(View.VISIBLE);
			holder.p1.setNode(intPos.get(0), this.node);
			break;
		case THREE_LAYOUT:
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layout_for_views[2], parent, false);
				// The root of the three-slot layout is a ViewGroup whose first three children are
				// the property slots, in slot order.
				holder.p1 = (GeneralRowProperties)((ViewGroup)convertView).getChildAt(0);
				holder.p2 = (GeneralRowProperties)((ViewGroup)convertView).getChildAt(1);
				holder.p3 = (GeneralRowProperties)((ViewGroup)convertView).getChildAt(2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			intPos = mappedPos.get(position);
			// Every slot's visibility is set explicitly, because a recycled row may still show
			// slots from an earlier, fuller row.
			if (intPos.size() > 0) {
				holder.p1.setNode(intPos.get(0), this.node);
				holder.p1.setVisibility(View.VISIBLE);
			} else {
				holder.p1.setVisibility(View.INVISIBLE);
				holder.p2.setVisibility(View.INVISIBLE);
				holder.p3.setVisibility(View.INVISIBLE);
			}
			if (intPos.size() > 1) {
				holder.p2.setNode(intPos.get(1), this.node);
				holder.p2.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the space of empty slots, so the filled slots
				// keep their place.
				holder.p2.setVisibility(View.INVISIBLE);
				holder.p3.setVisibility(View.INVISIBLE);
			}
			if (intPos.size() > 2) {
				holder.p3.setNode(intPos.get(2), this.node);
				holder.p3.setVisibility(View.VISIBLE);			
			} else {
				holder.p3.setVisibility(View.INVISIBLE);			
			}
			break;
		}
		
		return convertView;
	}
	
}
