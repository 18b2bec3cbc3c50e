/*
 * An ImageView that can fetch its image from a URL on a background thread through WebImage, and
 * that measures itself so the drawable keeps its aspect ratio across the given width. setImageUrl
 * records the requested URL, shows an optional placeholder and starts an AsyncTask on the thread
 * pool. The result is applied only if no newer request has replaced currentUrl. onMeasure then
 * sizes the view from whatever drawable is set.
 */
package com.lanvorix.mountainresort.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that fills its width and keeps the image's ratio, and that can show an image from a
 * URL, loaded through WebImage in the background.
 */
public class StretchyImageView extends ImageView {

	/** The URL last asked for; a late result for an older URL is dropped. */
	private String currentUrl;

	public StretchyImageView(Context context) {
		super(context);
	}

	public StretchyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * With no placeholder and no fallback, a failed load leaves the image that was shown before.
	 */
	public void setImageUrl(String url) {
		setImageUrl(url, null, null);
	}

	/**
	 * Shows loadingResource while the image loads and fallbackResource when it can't be had.
	 */
	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		currentUrl = url;
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		// THREAD_POOL_EXECUTOR lets several views load at once instead of queuing them one after
		// another.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return new WebImage(url).getBitmap(getContext());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Compared by reference with the latest requested URL, so a view reused for
				// another image ignores this older result.
				if (url != currentUrl) {
					return;
				}
				if (bitmap != null) {
					setImageBitmap(bitmap);
				} else if (fallbackResource != null) {
					setImageResource(fallbackResource);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// This sizing applies only when the width is bounded and the height is not exact;
		// otherwise normal ImageView measuring runs.
		if (d != null && d.getIntrinsicWidth() > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Height follows the drawable's ratio: width 600 with a 400 by 300 image gives 450,
			// and an AT_MOST limit of 400 then caps it at 400.
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
