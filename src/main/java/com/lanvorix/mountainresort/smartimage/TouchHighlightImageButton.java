/*
 * An image button that tints itself with the selection color while pressed and shows a disabled
 * state. setEnabled(false) applies the same tint and, above API level 11, lowers alpha to 0.40.
 * setEnabled(true) clears the tint and restores full alpha. Because release and cancel only clear
 * the tint when the button is enabled, a disabled button keeps its disabled look after being
 * touched. Every touch event still reaches the parent class's handler.
 */
package com.lanvorix.mountainresort.smartimage;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanvorix.mountainresort.R;

public class TouchHighlightImageButton extends StretchyImageView {
	private static final String TAG = TouchHighlightImageButton.class
			.getSimpleName();

	public TouchHighlightImageButton(Context context) {
		super(context);
		init(context);
	}

	public TouchHighlightImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchHighlightImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A press tints even a disabled button, which already carries the same filter.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			ColorFilter filter = new LightingColorFilter(
					getContext().getResources().getColor(
							R.color.color_selection), 0x00000000);
			setColorFilter(filter);
		// a disabled button keeps its tint
		} else if (e.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
			setColorFilter(null);
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL && isEnabled()) {
			setColorFilter(null);
		}

		return super.onTouchEvent(e);
	}
	
	
	@Override
	public void setEnabled(boolean enabled) {
		if(enabled){
			setColorFilter(null);
			// The check is greater than HONEYCOMB, so on HONEYCOMB itself alpha is left unchanged.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
				setAlpha(1f);
			}
		}else{
			ColorFilter filter = new LightingColorFilter(
					getContext().getResources().getColor(
							R.color.color_selection), 0x00000000);
			setColorFilter(filter);
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
				setAlpha(0.40f);
			}
		}
		// The tint and alpha are applied before the enabled flag changes. onTouchEvent then reads
		// the new flag through isEnabled.
		super.setEnabled(enabled);
	}
	
	
}
