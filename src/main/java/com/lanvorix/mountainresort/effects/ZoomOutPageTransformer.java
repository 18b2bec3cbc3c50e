/*
 * Shrinks and fades pager pages by how far they are from the centre, and hides any page more than
 * one page away.
 */
package com.lanvorix.mountainresort.effects;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they leave the centre, down to MIN_SCALE and MIN_ALPHA one page away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		// The floor keeps scale at 0.85 from position 0.15 outward; position 0.1 gives 0.9.
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float gapX = page.getWidth() * (1 - scale) / 2;
		float gapY = page.getHeight() * (1 - scale) / 2;
		// The translation pulls the shrunken page back toward the centre, by the horizontal gap
		// less half the vertical one.
		page.setTranslationX(position < 0 ? gapX - gapY / 2 : -gapX + gapY / 2);
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Alpha runs linearly from 0.5 at MIN_SCALE to 1 at full scale, so scale 0.925 gives 0.75.
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
