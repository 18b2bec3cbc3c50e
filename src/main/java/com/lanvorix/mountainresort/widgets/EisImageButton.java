/*
 * An ImageButton subclass with no added behaviour: the three constructors pass the context,
 * attributes and default style straight to ImageButton, so it inflates exactly like one.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class EisImageButton extends ImageButton {
	

	public EisImageButton(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public EisImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public EisImageButton(Context context)
    {
        super(context);
    }
	
}
