/*
 * TextView whose setTypeface(Typeface, int) discards the given typeface and style and always
 * applies the font read from the asset at FONT_PATH.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class EisTextViewMicrosoftSanSerif extends TextView {
	
	private static String FONT_PATH = "fonts/MicrosoftSansSerif.ttf";
	public EisTextViewMicrosoftSanSerif(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}
	public EisTextViewMicrosoftSanSerif(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }
    public EisTextViewMicrosoftSanSerif(Context context)
    {
        super(context);
   
    }
    public void setTypeface(Typeface tf, int style) {
		// The bold and non-bold branches are identical: whatever style is requested, a new
		// Typeface is created from the same asset on every call.
		if (style == Typeface.BOLD) {
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),FONT_PATH));
		} else
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), FONT_PATH));
	}

}
