/*
 * Shows one child of a Node as a tappable row with a name label and a marker icon. setNode binds
 * the row to the child at an index and fills the label, then loadImage draws the icon on the UI
 * thread. A touch highlights the container, and a release passes the index and the parent node to
 * the TapListener.
 */
package com.lanvorix.mountainresort.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;
import com.lanvorix.mountainresort.tool.Tools;

import java.lang.ref.WeakReference;

public class WebCamRowLayout extends RelativeLayout
{
    private static final String TAG = WebCamRowLayout.class.getSimpleName();
    /**
     * Node and listener are held weakly, so the row doesn't keep them alive, and get() returns
     * null once they are collected.
     */
    private WeakReference<Node> node;
    private WeakReference<TapListener> listener;
    private int index;

    public WebCamRowLayout(Context context)
    {
        super(context);
        init(context);
    }

    public WebCamRowLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {

    }

    public void loadImage()
    {
        StretchyImageView icon_img = (StretchyImageView) findViewById(R.id.icon_img);

        // The icon id and label come from the child, not the parent node, and the 15 is passed to
        // Tools.createMarker as is.
        int identifier = node.get().children.get(index).getImageIcon(getContext());
        String label = node.get().children.get(index).getLabelForIcon(getContext());

        icon_img.setImageBitmap(Tools.createMarker(getContext(), identifier, label, 15));
        icon_img.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Until a node is bound, touches only reach the base class, with no highlight or
            // callback.
            if (node != null)
            {
                findViewById(R.id.container).setBackgroundColor(getContext().getResources().getColor(R.color.color_selection));
            }

        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (node != null)
            {
                findViewById(R.id.container).setBackgroundColor(getContext().getResources().getColor(R.color.mr_blue));

                // setListener must be called before any release on a bound row, or listener is
                // null here.
                listener.get().onTapOnNode(index, node.get());

            }
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if (node != null)
            {
                findViewById(R.id.container).setBackgroundColor(getContext().getResources().getColor(R.color.mr_blue));

            }
        }
        return super.onTouchEvent(event);
    }

    public void setListener(Object object)
    {
        // The object must implement TapListener, or the cast throws.
        listener = new WeakReference<TapListener>((TapListener) object);
    }

    public void setNode(int i, Node node)
    {
        // Needs a non-null node whose children include index i; the child's localized NAME is cast
        // to String for the label.
        this.node = new WeakReference<Node>(node);
        this.index = i;
        ((EisTextView) findViewById(R.id.label)).setText((String) this.node.get().children.get(index).getLocalizedValue(Node.Property.NAME));

        ((Activity) getContext()).runOnUiThread(new Runnable()
        {

            public void run()
            {
                // Posted through runOnUiThread, which needs the context to be an Activity; when
                // already on the UI thread, the load runs at once.
                loadImage();
            }
        });

    }
}
