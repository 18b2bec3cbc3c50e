/*
 * An image view that tints itself with the selection color while pressed and clears the tint on
 * release or cancel. When setImageMountain has linked a companion image and label, those follow
 * the same press state: the image takes the same filter, and the label turns to the selection
 * color. On release or cancel the label returns to mr_gray. The event is always passed on to the
 * parent class, so normal click handling still runs.
 */
package com.lanvorix.mountainresort.smartimage;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.widgets.EisTextView;

public class StretchyImageViewTappable extends StretchyImageView {
	private static final String TAG = StretchyImageViewTappable.class
			.getSimpleName();
	private StretchyImageView mountains;
	private EisTextView label;

	public StretchyImageViewTappable(Context context) {
		super(context);
	}

	public StretchyImageViewTappable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchyImageViewTappable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			ColorFilter filter = new LightingColorFilter(
					getContext().getResources().getColor(
							R.color.color_selection), 0x00000000);
			setColorFilter(filter);
			// Both companions must be set. If either is null, only this view is highlighted.
			if (mountains != null && label !=null){
				mountains.setColorFilter(filter);
				label.setTextColor(getContext().getResources().getColor(
						R.color.color_selection));
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			setColorFilter(null);
			if (mountains != null && label !=null){
				mountains.setColorFilter(null);
				// The label is reset to mr_gray rather than to whatever color it had before the
				// press.
				label.setTextColor(getContext().getResources().getColor(
						R.color.mr_gray));
			}
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			setColorFilter(null);
			if (mountains != null && label !=null){
				mountains.setColorFilter(null);
				label.setTextColor(getContext().getResources().getColor(
						R.color.mr_gray));
			}
		}

		return super.onTouchEvent(e);
	}

	/**
	 * Links the views that mirror this one's press highlight. Passing null for either turns the
	 * mirroring off.
	 */
	public void setImageMountain(StretchyImageView mountains, EisTextView label) {
		this.mountains = mountains;
		this.label = label;
	}
}
