/*
 * Fills one label/value row from a list of property values, with an optional icon chosen by the
 * property key.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InfoRowProperties extends RelativeLayout
{
    private static final String TAG = InfoRowProperties.class.getSimpleName();
    private WeakReference<Node> node;
    private int index;

    public int                  wheight=1;

    public InfoRowProperties(Context context)
    {
        super(context);
        init(context);
    }

    public InfoRowProperties(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {

    }

    /**
     * Shows arrayList.get(indexRecursive) as the value and localizedKey as the label.
     * indexRecursive must be within the list, keyproperty must be non-null, and the row must
     * already hold image_property, label and value views.
     */
    public void setAllowedChildren(int indexRecursive, String keyproperty, String localizedKey, ArrayList<String> arrayList)
    {

        // Only three keys show an icon. Difficulty is handled next. For lift type or service
        // image, the value itself is looked up as a drawable name in this package, and
        // getIdentifier gives 0 when none matches. Every other key hides the icon with GONE, so it
        // takes no space.
        if (keyproperty.equals(Node.Property.DIFFICULTY))
        {
            ((StretchyImageView) findViewById(R.id.image_property)).setVisibility(View.VISIBLE);
            // Difficulty values map to flags: hard to black, medium to red, easy to blue. Any
            // other value leaves the icon visible with whatever image it had before.
            if (arrayList.get(indexRecursive).equals("hard"))
            {
                ((StretchyImageView) findViewById(R.id.image_property)).setImageResource(R.drawable.flag_black);
            }

            else if (arrayList.get(indexRecursive).equals("medium"))
            {
                ((StretchyImageView) findViewById(R.id.image_property)).setImageResource(R.drawable.flag_red);

            }
            else if (arrayList.get(indexRecursive).equals("easy"))
            {
                ((StretchyImageView) findViewById(R.id.image_property)).setImageResource(R.drawable.flag_blue);
            }

        }
        else if(keyproperty.equals(Node.Property.LIFT_TYPE) || keyproperty.equals(Node.Property.SERVICE_IMAGE)){
            ((StretchyImageView) findViewById(R.id.image_property)).setVisibility(View.VISIBLE);

            ((StretchyImageView) findViewById(R.id.image_property)).setImageResource(getResources().getIdentifier(arrayList.get(indexRecursive), "drawable", getContext().getPackageName()));

        }
        else
        {
            ((StretchyImageView) findViewById(R.id.image_property)).setVisibility(View.GONE);
        }
        ((EisTextView) findViewById(R.id.label)).setText(localizedKey);
        ((EisTextView) findViewById(R.id.value)).setText(arrayList.get(indexRecursive));
    }
}
