/*
 * A button row that holds a share link and is shown only while a link is set. It highlights while
 * pressed and flips the public opened flag on each release.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvorix.mountainresort.R;

public class ShareButton extends LinearLayout
{

    private String link;
    /**
     * Starts true; each ACTION_UP flips it, and removeLink sets it back to true.
     */
    public boolean opened=true;

    public ShareButton(Context context)
    {
        super(context);
        init(context);
    }

    public ShareButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public String getLink()
    {
        return link;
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
        	if(opened)
        		opened=false;
        	else
        		opened=true;
            setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
          

        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }
        // UP and CANCEL arrive to flip the flag and clear the highlight only if the base class
        // claims ACTION_DOWN, as it does when clickable.
        return super.onTouchEvent(event);
    }

    public void removeLink()
    {
    	opened=true;
        this.link = null;
        // INVISIBLE keeps the button's space in the layout, and disabling it stops it performing
        // clicks.
        this.setVisibility(View.INVISIBLE);
        this.setEnabled(false);
    }

    public void setLink(String url)
    {
        this.link = url;
        this.setVisibility(View.VISIBLE);
        this.setEnabled(true);
    }
}
