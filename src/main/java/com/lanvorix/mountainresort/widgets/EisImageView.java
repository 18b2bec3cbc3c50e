/*
 * An ImageView subclass with no added behaviour: each of the three constructors hands its context,
 * attributes and default style directly to ImageView, so it inflates exactly like one.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EisImageView extends ImageView {
	

	

	public EisImageView(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public EisImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public EisImageView(Context context)
    {
        super(context);
    }
    
        
  
}
