/*
 * A menu panel that opens and closes by scrolling its own content vertically. A Timer runs two
 * tasks every millisecond, and while a direction flag is set they post messages to AnimHandler.
 * AnimHandler moves the scroll one step per message until a limit is reached, then clears the
 * flags and tells the hosting context through MenuListener. The scroll offset also sets the alpha
 * of a sibling container.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.listeners.MenuListener;
import com.lanvorix.mountainresort.smartimage.DraggerImage;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RelativeLayoutMenu extends FrameLayout
{
    private static final String TAG = RelativeLayoutMenu.class.getSimpleName();

    /**
     * Height of the grab strip, given in dp and turned into pixels by init. It is also the scroll
     * offset at which the closed menu rests.
     */
    private int offsetPX = 50;
    private int my_height, counter = 59, velocity;
    private boolean isDown = false, isGoingDown = false, isGoingUp = false;
    private AnimHandler animHandler;
    private Timer animatorTask;
    /**
     * Runs on the Timer thread, so it only posts a message; the view itself is moved on the
     * handler's thread.
     */
    private TimerTask goDownTask = new TimerTask()
    {
        public void run()
        {
            if (!isDown && isGoingDown)
            {
                animHandler.sendEmptyMessage(AnimHandler.ANIM_DOWN);
            }
        }

    };

    private TimerTask goUpTask = new TimerTask()
    {
        public void run()
        {
            if (isDown && isGoingUp)
            {
                animHandler.sendEmptyMessage(AnimHandler.ANIM_UP);
            }

        }

    };

    public RelativeLayoutMenu(Context context)
    {
        super(context);

        init(context);
    }

    public RelativeLayoutMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);

    }

    public RelativeLayoutMenu(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Marker index passed to the listener when the menu finishes opening; reset to -1 when it
     * closes.
     */
    int index = -1;

    public void goDown(int indexMarker)
    {
        // The index is stored even while a move is running, but a new move starts only when
        // neither flag is set.
        index = indexMarker;
        if (!isGoingDown && !isGoingUp)
        {
            isGoingDown = true;
            isGoingUp = false;
        }
    }

    public void goUp()
    {
        // Starting from the current scroll keeps the closing move continuous with wherever the
        // panel now sits.
        counter = getScrollY();
        if (!isGoingDown && !isGoingUp)
        {
            isGoingUp = true;
            isGoingDown = false;
        }
    }

    private void init(Context context)
    {
        velocity = 4;
        animHandler = new AnimHandler(this);
        animatorTask = new Timer();
        offsetPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetPX, getResources().getDisplayMetrics());
        counter = offsetPX;
        // Both tasks fire every millisecond from the start and stay idle until a flag is set.
        animatorTask.scheduleAtFixedRate(goDownTask, 0, 1);
        animatorTask.scheduleAtFixedRate(goUpTask, 0, 1);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The menu's view goes with its screen: its timer thread, which holds the view, stops.
        animatorTask.cancel();
        super.onDetachedFromWindow();
    }

    public boolean isDown()
    {
        return isDown;
    }
    public boolean isUp()
    {
        return !isDown;
    }

    /**
     * Static and holding only a weak reference, so queued messages don't keep the view alive.
     */
    static private class AnimHandler extends Handler
    {
        WeakReference<RelativeLayoutMenu> layoutMenu;
        public static final int ANIM_DOWN = 1;
        public static final int ANIM_UP = 2;

        AnimHandler(RelativeLayoutMenu layoutMenu)
        {
            this.layoutMenu = new WeakReference<RelativeLayoutMenu>(layoutMenu);
        }

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case ANIM_DOWN:
                    // Opening lowers counter by velocity per message until it passes -(height -
                    // 2*offsetPX). With a 1000 px view and offsetPX 100, it stops below -800,
                    // roughly 225 steps from the closed position.
                    if (layoutMenu.get().counter < -(layoutMenu.get().getHeight() - layoutMenu.get().offsetPX * 2))
                    {
                        layoutMenu.get().invalidate();

                        // The listener is told only on the change from closed to open.
                        if (!layoutMenu.get().isDown)
                        {
                            layoutMenu.get().OnDownMenu();
                        }
                        layoutMenu.get().isDown = true;
                        layoutMenu.get().isGoingDown = false;
                        layoutMenu.get().isGoingUp = false;
                    }
                    else
                    {
                        layoutMenu.get().scrollTo(0, layoutMenu.get().counter);
                        layoutMenu.get().counter = layoutMenu.get().counter - layoutMenu.get().velocity;
                    }
                    break;
                case ANIM_UP:
                    // Closing runs the other way, adding velocity until counter passes offsetPX,
                    // the closed rest position.
                    if (layoutMenu.get().counter > layoutMenu.get().offsetPX)
                    {
                        layoutMenu.get().invalidate();

                        if (layoutMenu.get().isDown)
                        {
                            layoutMenu.get().OnUpMenu();

                        }
                        layoutMenu.get().isDown = false;
                        layoutMenu.get().isGoingDown = false;
                        layoutMenu.get().isGoingUp = false;
                    }
                    else
                    {
                        layoutMenu.get().scrollTo(0, layoutMenu.get().counter);
                        layoutMenu.get().counter = layoutMenu.get().counter + layoutMenu.get().velocity;
                    }
                    break;
            }
        }
    }

    /**
     * The context must implement MenuListener, or the cast throws.
     */
    public void OnDownMenu()
    {
        ((MenuListener) getContext()).onMenuIsDown(index);
    }

    public void OnUpMenu()
    {
        index = -1;
        ((MenuListener) getContext()).onMenuIsUp();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!isInEditMode())
        {
            // The grab strip image is sized to offsetPX, and offsetPX is added to the incoming
            // height spec. In edit mode this is skipped and my_height keeps its default 0.
            DraggerImage img = (DraggerImage) findViewById(R.id.dragger_img);
            ViewGroup.LayoutParams imageParams = img.getLayoutParams();
            imageParams.height = this.offsetPX;
            img.setLayoutParams(imageParams);
            my_height = this.offsetPX + heightMeasureSpec;

            this.setMeasuredDimension(widthMeasureSpec, my_height);
        }
        super.onMeasure(widthMeasureSpec, this.my_height);

        // While the menu is closed, each measure pins the scroll back to offsetPX, its rest
        // position.
        if (!isDown)
        {
            scrollTo(0, offsetPX);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        final View v = ((ViewGroup) getParent()).findViewById(R.id.allContainer);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {

            try
            {
                // Alpha is the scroll offset over the parent's height less offsetPX, snapped to 1
                // above 0.95. With t = -800, a parent height of 1100 and offsetPX 100, alpha is
                // 800/1000 = 0.8.
                float scrollValue = t;
                float height = ((ViewGroup) getParent()).getHeight() - offsetPX;
                float opacity = Math.abs(scrollValue / height);
                if (opacity > 0.95f)
                {
                    opacity = 1f;
                }
                v.setAlpha(opacity);
            }
            catch (Exception ex)
            {
                // Any failure here, such as no allContainer view being found, is only logged, and
                // the scroll still reaches the base class.
                Log.e("Menu", "setAlpha");
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

}
