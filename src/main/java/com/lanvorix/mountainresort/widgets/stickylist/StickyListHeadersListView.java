/*
 * Wraps a ListView in a frame and gives it a SectionAdapter that puts each section's header at the
 * top of that section's first row. A scroll listener calls updateStickyHeader on every scroll.
 * That method keeps one more header view as a child of the frame, above the list, for the first
 * visible row. It slides that header up as the next section's row arrives and pads the list when
 * the list must not draw under it. Nothing happens until setAdapter has set an adapter:
 * updateStickyHeader returns early without one, and the wrapper reads the adapter field directly.
 */
package com.lanvorix.mountainresort.widgets.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list with a header before each run of rows that share a header id. With sticky headers on,
 * the header of the section at the top stays at the top while the list scrolls, until the next
 * section's header pushes it away. Positions given to the item listener are the adapter's.
 */
public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, String headerId, boolean currentlySticky);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	private final ListView list;
	private StickyListHeadersAdapter adapter;
	private OnHeaderClickListener headerClickListener;
	private OnStickyHeaderOffsetChangedListener offsetListener;
	private boolean areHeadersSticky = true;
	private boolean drawingListUnderStickyHeader = true;
	private View stickyHeader;
	/**
	 * Position the sticky header was built for; -1 means none, which forces a rebuild on the next
	 * update.
	 */
	private int stickyPosition = -1;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		list.setId(android.R.id.list);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs on every scroll callback, so the sticky header always follows the first
				// visible row.
				updateStickyHeader(firstVisibleItem);
			}
		});
	}

	public StickyListHeadersAdapter getAdapter() {
		return adapter;
	}

	public ListView getWrappedList() {
		return list;
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		this.adapter = adapter;
		final SectionAdapter wrapper = new SectionAdapter();
		// The adapter must not be null. On a data change the wrapper redraws, and stickyPosition
		// is reset so the header is rebuilt even when the first visible row did not move.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				wrapper.notifyDataSetChanged();
				stickyPosition = -1;
				updateStickyHeader(list.getFirstVisiblePosition());
			}
		});
		list.setAdapter(wrapper);
	}

	public void setAreHeadersSticky(boolean sticky) {
		areHeadersSticky = sticky;
		updateStickyHeader(list.getFirstVisiblePosition());
	}

	public boolean areHeadersSticky() {
		return areHeadersSticky;
	}

	public void setDrawingListUnderStickyHeader(boolean drawUnder) {
		drawingListUnderStickyHeader = drawUnder;
		layoutListUnderHeader();
	}

	public void setEmptyView(View emptyView) {
		list.setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		headerClickListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		offsetListener = listener;
	}

	/** Whether the row at position starts a section, and so shows its header. */
	boolean startsSection(int position) {
		// Row 0 always starts a section. Any other row is compared with the row above, e.g. ids A,
		// A, B start sections at 0 and 2.
		return position == 0 || !adapter.getHeaderId(position).equals(adapter.getHeaderId(position - 1));
	}

	private void layoutListUnderHeader() {
		// The list is pushed down by the header's measured height only when it must not draw under
		// a visible sticky header. Otherwise its top padding becomes 0, replacing any top padding
		// set before.
		int top = (!drawingListUnderStickyHeader && stickyHeader != null && stickyHeader.getVisibility() == VISIBLE) ? stickyHeader.getMeasuredHeight() : 0;
		list.setPadding(list.getPaddingLeft(), top, list.getPaddingRight(), list.getPaddingBottom());
	}

	private void updateStickyHeader(int firstVisible) {
		// The header is hidden, not removed, when headers are not sticky, there is no data, or the
		// position lies outside the adapter.
		if (adapter == null || !areHeadersSticky || adapter.getCount() == 0 || firstVisible < 0 || firstVisible >= adapter.getCount()) {
			if (stickyHeader != null) {
				stickyHeader.setVisibility(GONE);
			}
			return;
		}
		// A new header is built whenever the first visible row changes, even within one section.
		// The old view is removed and passed as convertView for reuse.
		if (firstVisible != stickyPosition) {
			View recycled = stickyHeader;
			if (stickyHeader != null) {
				removeView(stickyHeader);
			}
			stickyHeader = adapter.getHeaderView(firstVisible, recycled, this);
			final int position = firstVisible;
			stickyHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headerClickListener != null) {
						// Reports the row the header was built for, which is not always the
						// section's first row, with currentlySticky true.
						headerClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, adapter.getHeaderId(position), true);
					}
				}
			});
			addView(stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Measured at once, with the frame's width and unbounded height, because the offset
			// below needs its height before any layout pass; before the frame is laid out that
			// width is 0.
			stickyHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			stickyPosition = firstVisible;
		}
		stickyHeader.setVisibility(VISIBLE);
		// The next section's header, when it is in view, pushes the sticky one up by its overlap.
		int offset = 0;
		int height = stickyHeader.getMeasuredHeight();
		// Child i of the list shows position firstVisible + i, so the search starts at the second
		// visible row and stops at the first row that starts a section.
		for (int i = 1; i < list.getChildCount(); i++) {
			int position = firstVisible + i;
			if (position < adapter.getCount() && startsSection(position)) {
				int top = list.getChildAt(i).getTop();
				// Example: a 40 px header and a section row whose top is at 25 give an offset of
				// 15, so the header moves up 15 px; a top of 40 or more leaves it in place.
				if (top < height) {
					offset = height - top;
				}
				break;
			}
		}
		stickyHeader.setTranslationY(-offset);
		if (offsetListener != null) {
			offsetListener.onStickyHeaderOffsetChanged(this, stickyHeader, offset);
		}
		// Runs last, after visibility and offset are set, so the padding matches the header's
		// current state.
		layoutListUnderHeader();
	}

	/** Each row of the adapter, with its section's header above it when it starts a section. */
	private class SectionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row is a vertical LinearLayout built here, holding an optional header above the
			// item view. In a recycled row the last child is always the item, and the header is
			// the first child when there are two, or else the view parked in the tag.
			LinearLayout row = (LinearLayout) convertView;
			View oldHeader = null;
			View oldItem = null;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				oldItem = row.getChildAt(row.getChildCount() - 1);
				oldHeader = row.getChildCount() > 1 ? row.getChildAt(0) : (View) row.getTag();
				// The row is emptied before it is filled again, so the old header and item can go
				// back to the adapter as convertViews.
				row.removeAllViews();
			}
			if (startsSection(position)) {
				final View header = adapter.getHeaderView(position, oldHeader, row);
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (headerClickListener != null) {
							// A header inside a row reports that row's own position, with
							// currentlySticky false.
							headerClickListener.onHeaderClick(StickyListHeadersListView.this, header, position, adapter.getHeaderId(position), false);
						}
					}
				});
				row.addView(header);
			} else {
				// kept for the next time this row starts a section
				row.setTag(oldHeader);
			}
			// The item always goes in last, which the recycling above relies on.
			row.addView(adapter.getView(position, oldItem, row));
			return row;
		}
	}
}
