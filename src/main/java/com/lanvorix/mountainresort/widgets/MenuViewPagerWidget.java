/*
 * A ViewPager that scrolls a sibling background view along with its pages at one twentieth of the
 * speed, for a parallax effect.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;

public class MenuViewPagerWidget extends ViewPager
{
    public MenuViewPagerWidget(Context context)
    {
        super(context);
    }

    public MenuViewPagerWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void manageIndicator(int px)
    {
        View scrollView = ((ViewGroup) getParent()).findViewById(R.id.scrollableBG);
        // The parent must hold a view with id scrollableBG. For example, scrolling one 1080 px
        // page across moves that view by 54 px.
        scrollView.scrollTo(px / 20, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        manageIndicator(l);
        
    }

}
