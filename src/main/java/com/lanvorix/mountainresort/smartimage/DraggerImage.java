/*
 * An image view that tints itself while pressed and drives a RelativeLayoutMenu found three
 * parents up. Each move event scrolls that menu to follow the finger, and releasing calls goUp on
 * it. A cancel only clears the tint, without moving the menu.
 */
package com.lanvorix.mountainresort.smartimage;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.widgets.RelativeLayoutMenu;

public class DraggerImage extends StretchyImageView {
	private static final String TAG = DraggerImage.class
			.getSimpleName();

	public DraggerImage(Context context) {
		super(context);
		init(context);
	}

	public DraggerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DraggerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// LightingColorFilter multiplies each channel by the selection color and adds zero,
			// darkening the image toward that color.
			ColorFilter filter = new LightingColorFilter(
					getContext().getResources().getColor(
							R.color.color_selection), 0x00000000);
			setColorFilter(filter);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			setColorFilter(null);
			// The cast assumes this view sits exactly three levels below a RelativeLayoutMenu. Any
			// other hierarchy throws ClassCastException.
			RelativeLayoutMenu rl=(RelativeLayoutMenu)getParent().getParent().getParent();
	
			rl.goUp();
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			setColorFilter(null);
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			RelativeLayoutMenu rl=(RelativeLayoutMenu)getParent().getParent().getParent();

			// drag the menu along with the finger
			rl.scrollTo(0, -(int)e.getRawY()+getHeight());
		}
		return super.onTouchEvent(e);
	}

}
