/*
 * A LinearLayout that paints the selection color while pressed and clears it on release or cancel.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lanvorix.mountainresort.R;

public class HighLightLayout extends LinearLayout
{

    public HighLightLayout(Context context)
    {
	super(context);
	init(context);
    }

    public HighLightLayout(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init(context);
    }

    private void init(Context context)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	if (event.getAction() == MotionEvent.ACTION_DOWN)
	{
	    setBackgroundColor(getContext().getResources().getColor(R.color.color_selection));
	}
	else if (event.getAction() == MotionEvent.ACTION_UP)
	{
	    setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

	}
	else if (event.getAction() == MotionEvent.ACTION_CANCEL)
	{
	    setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
	}
	// The event still goes to the base class. UP or CANCEL arrive to clear the highlight only if
	// the base claims ACTION_DOWN, which it does when the layout is clickable.
	return super.onTouchEvent(event);
    }

}
