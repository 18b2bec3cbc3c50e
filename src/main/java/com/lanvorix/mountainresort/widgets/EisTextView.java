/*
 * TextView whose setTypeface(Typeface, int) ignores the typeface passed in and instead applies one
 * of two fonts held by the FontManager singleton, chosen by the style argument.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvorix.mountainresort.FontManager;

public class EisTextView extends TextView {


	public EisTextView(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}
	public EisTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }
    public EisTextView(Context context)
    {
        super(context);
   
    }
    public void setTypeface(Typeface tf, int style) {
		// In the layout editor nothing is set at all; at runtime only a style exactly equal to
		// BOLD gets typeBold, so ITALIC or BOLD_ITALIC fall through to typeNormal.
		if (!isInEditMode()) {
			if (style == Typeface.BOLD) {
				super.setTypeface(FontManager.getInstance(getContext()).typeBold);
			} else{
				super.setTypeface(FontManager.getInstance(getContext()).typeNormal);
			} 
		}
	}
   

}
